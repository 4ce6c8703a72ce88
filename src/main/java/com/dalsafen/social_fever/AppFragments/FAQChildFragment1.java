/*
 * Shows one page of FAQ entries as an expandable list, where each header opens to one detail text.
 * The page number from the arguments picks a pair of string arrays. Headers are added in order and
 * paired with details by index, and both collections are then handed to FAQExpandableListAdapter.
 */
package com.dalsafen.social_fever.AppFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dalsafen.social_fever.Constant.EnumClass;
import com.dalsafen.social_fever.Constant.GlobalClass;
import com.dalsafen.social_fever.R;
import com.dalsafen.social_fever.adapter.FAQExpandableListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FAQChildFragment1 extends Fragment {
    ExpandableListView expListView;
    List<String> listDataHeader;
    HashMap<String, String> listDataChild;
    FAQExpandableListAdapter listAdapter;
    int pos;


    /**
     * pos is kept in the arguments, so a page the system recreates keeps it. Only 0 and 1 fill the
     * lists; any other value gives an empty list.
     */
    public static FAQChildFragment1 getInstance(int pos) {
        FAQChildFragment1 fChild1 = new FAQChildFragment1();
        Bundle args = new Bundle();
        args.putInt("pos", pos);
        fChild1.setArguments(args);
        return fChild1;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.faq_child,container,false);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GlobalClass.overrideFonts(getActivity(),view,EnumClass.FontTypeID.NORMALAPP.getCategoryCode());
        findView(view);
    }

    private void findView(View v) {
        // Arguments are set only by getInstance. A fragment created any other way has none, and
        // this read fails.
        pos=getArguments().getInt("pos");
        expListView=v.findViewById(R.id.lvExp);
        prepareListData();
        listAdapter=new FAQExpandableListAdapter(getActivity(),listDataHeader,listDataChild);
        expListView.setAdapter(listAdapter);
    }

    /**
     * Both collections are rebuilt on each call. A details array longer than the headers array
     * makes listDataHeader.get throw, while a shorter one leaves later headers without text. Two
     * equal headers share one map key, so the later detail replaces the earlier one.
     */
    private void prepareListData() {
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();
        if(pos==0){
            for(String header:getResources().getStringArray(R.array.faq_headersPG1)){
                listDataHeader.add(header);
            }
            String headerChild[];
            headerChild=getResources().getStringArray(R.array.faq_detailPG1);
            for(int i=0;i<headerChild.length;i++){
                listDataChild.put(listDataHeader.get(i),headerChild[i]);
            }

        }else
        if(pos==1){
            for(String header:getResources().getStringArray(R.array.faq_headersPG2)){
                listDataHeader.add(header);
            }
            String headerChild[];
            headerChild=getResources().getStringArray(R.array.faq_detailPG2);
            for(int i=0;i<headerChild.length;i++){
                listDataChild.put(listDataHeader.get(i),headerChild[i]);
            }
        }

    }

}
