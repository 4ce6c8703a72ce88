/*
 * Collects a feedback form (email, title, description and a type picked from a spinner) and
 * validates it. It then fills an XML template from the app's assets with those values and a few
 * device details, and uploads the result to a SOAP service from a background task. A click on the
 * submit button runs SaveFeedback, which checks the fields in a fixed order and only then calls
 * submitFeedback. submitFeedback stores the built XML in the shared input field and starts
 * GetFileTaskCall, whose background step creates a FeedbackSoap with a generated file name;
 * FeedbackSoap reads input when it sends. When the reply contains OK, the user sees a success
 * toast and the hosting activity goes back.
 */
package com.dalsafen.social_fever.AppFragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.dalsafen.social_fever.Constant.EnumClass;
import com.dalsafen.social_fever.Constant.GlobalClass;
import com.dalsafen.social_fever.R;
import com.dalsafen.social_fever.SummryNavigationItemPlacer;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class FeedbackFragment extends Fragment{

    Spinner feedbacktype_sppiner;
    EditText titleEdit , email_edit , descriptionEdit;
    View v;
    TextInputLayout inputtitleEdit,inputemail_edit,inputdescriptionEdit;
    Button feeedback;
    /**
     * Holds the XML that submitFeedback builds and FeedbackSoap.call sends. It is assigned just
     * before the upload task starts, so the background thread reads a finished string.
     */
    private String input = "";
    /**
     * Returns a fresh fragment with no arguments attached.
     */
    public static FeedbackFragment getInstance() {

        return new FeedbackFragment();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.feedback_view, container,false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GlobalClass.overrideFonts(getActivity(), view, EnumClass.FontTypeID.NORMALAPP.getCategoryCode());
        // Keeps the root view so findView can look up widgets and SaveFeedback can get the window
        // token.
        this.v = view;
        findView();

    }
    private void findView() {
        inputtitleEdit = v.findViewById(R.id.input_layout_name1);
        inputemail_edit = v.findViewById(R.id.input_layout_name2);
        inputdescriptionEdit = v.findViewById(R.id.input_layout_name3);
        feeedback = v.findViewById(R.id.feeedback);
        titleEdit = v.findViewById(R.id.title_edittext);
        email_edit = v.findViewById(R.id.email_edittext);
        descriptionEdit = v.findViewById(R.id.desc_edittext);
        titleEdit.addTextChangedListener(textWatcher);
        email_edit.addTextChangedListener(textWatcher);
        descriptionEdit.addTextChangedListener(textWatcher);
        feedbacktype_sppiner = v.findViewById(R.id.feedbacktype_sppiner);
        // Spinner entries come from a string array resource, and the first entry is preselected,
        // so a feedback type is always selected.
        String[] feedbackitem = getResources().getStringArray(R.array.submit_feedback_array);
        ArrayAdapter<String> adept = new ArrayAdapter<String>(
                getActivity(), android.R.layout.simple_spinner_item, feedbackitem);
        adept.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        feedbacktype_sppiner.setAdapter(adept);
        feedbacktype_sppiner.setSelection(0);
        feeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SaveFeedback();
            }
        });
    }

    /**
     * One watcher is shared by all three text fields, so an edit in any of them runs the same
     * clearing step.
     */
    TextWatcher textWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Any edit clears the error mark on all three fields, not only on the field being edited.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            RemoveEmptycheck(titleEdit);
            RemoveEmptycheck(email_edit);
            RemoveEmptycheck(descriptionEdit);
        }


    };
    /**
     * Returns true when the field is empty or holds only whitespace. In that case it also shows
     * the required-field error and moves focus there, so the first failing field in SaveFeedback's
     * order is the one the user sees.
     */
    private boolean CheckEmpty(EditText editText) {
        if (TextUtils.isEmpty(editText.getText().toString().trim())) {
            editText.setError(getActivity().getResources().getString(R.string.err_fieldrequire));
            editText.requestFocus();
            return true;
        }
        return false;
    }
    /**
     * Passing null removes both the error text and its icon.
     */
    private void RemoveEmptycheck(EditText editText) {
        editText.setError(null);
    }

    /**
     * Checks stop at the first failure, in this order: email present, email format, title,
     * description, network. For example, with a filled email that isEmailValid rejects, only the
     * email gets the invalid-email error, and title and description are not checked.
     */
    protected void SaveFeedback() {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);



        // Old marks are cleared first, so a field fixed since the last attempt does not keep its
        // error.
        RemoveEmptycheck(email_edit);
        RemoveEmptycheck(titleEdit);
        RemoveEmptycheck(descriptionEdit);
        if(!CheckEmpty(email_edit)) {
            if (GlobalClass.isEmailValid(email_edit.getText().toString().trim())) {
                if (!CheckEmpty(titleEdit)) {
                    if(!CheckEmpty(descriptionEdit)){
                        // Without a connection the user gets a long toast and nothing is built or
                        // sent.
                        if (!GlobalClass.isInternetOn(getActivity())) {
                            Toast.makeText(getActivity(), getString(R.string.no_internet_msg), Toast.LENGTH_LONG).show();
                            return;
                        }
                        submitFeedback();
                    }

                }
            }
            else {
                email_edit.setError(getActivity().getResources().getString(R.string.err_email));
                email_edit.requestFocus();
            }
        }
    }





    /**
     * Streams the asset feedback.xml through a pull parser and re-emits it with an XML serializer.
     * Each element name is copied, and the text written into the element is chosen by that name.
     * Only START_TAG and END_TAG events are handled, so any text the template itself contains is
     * dropped.
     */
    private void submitFeedback(){
        String text = "";
        InputStream template = null;
        // Disables the button while the XML is being built.
        feeedback.setEnabled(false);
        try {
            XmlPullParserFactory pullParserFactory;
            pullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = pullParserFactory.newPullParser();
            template = getActivity().getAssets().open("feedback.xml");
            parser.setInput(template,
                    null);
            XmlSerializer xmlSerializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            xmlSerializer.setOutput(writer);
            // Writes an XML declaration with UTF-8 encoding and standalone set to true.
            xmlSerializer.startDocument("UTF-8", true);
            int eventType = parser.getEventType();
            // The parser starts at START_DOCUMENT, which matches no case, so the first element is
            // reached on the next call to next().
            while (eventType != XmlPullParser.END_DOCUMENT) {

                String tagName = parser.getName();
                switch (eventType) {
                    case XmlPullParser.END_TAG:
                        xmlSerializer.endTag("", tagName);
                        break;

                    case XmlPullParser.START_TAG:
                        xmlSerializer.startTag("", tagName);
                        String tagname = parser.getName();
                        // Picks the element's text by its name; any name not listed below gets
                        // empty text.
                        if (tagname.equals("appname")) {
                            text = getString(R.string.app_name);
                        }else if (tagname.equals("email")) {
                           text = email_edit.getText().toString();
                        }else if (tagname.equals("feedback_type")) {
                            text = feedbacktype_sppiner.getSelectedItem().toString();
                        }
                        else if (tagname.equals("content")) {
                            text = descriptionEdit.getText().toString();
                        }
                        else if (tagname.equals("feedback_title")) {
                            text = titleEdit.getText().toString();
                        }else if (tagname.equals("logs_Data")) {
                            text = "";
                        }else if (tagname.equals("os_version")) {
                            // The Android release string of the device.
                            text = android.os.Build.VERSION.RELEASE;
                        }else if (tagname.equals("proc_name")) {
                            text = "";
                        }



                        else if (tagname.equals("ram_info")) {
                            text = "";
                        }else if (tagname.equals("keyvalue")) {
                            text = "";

                        }else if (tagname.equals("machineid")) {
                            text = "";
                        }
                        else if (tagname.equals("registered_email_id")) {
                            text = "";

                        }else if (tagname.equals("affiliateid")) {
                            text = "";
                        }
                        else if (tagname.equals("utm_campaign")) {
                            text = "";

                        }else if (tagname.equals("utm_content")) {
                            text = "";
                        }
                        else if (tagname.equals("utm_medium")) {
                            text = "";

                        }else if (tagname.equals("utm_source")) {
                            // keeps the value written for the previous tag
                        }

                        else if (tagname.equals("utm_term")) {
                            text = "";

                        }else if (tagname.equals("x-at")) {
                            text = "";
                        }else if (tagname.equals("URL_BUYNOW")) {
                            text = "";
                        }else if (tagname.equals("app_ver")) {
                            // The app version as AboutFragment.getAppVersion reports it.
                            text = AboutFragment.getAppVersion(getActivity());
                        }else {
                            text = "";
                        }
                        // Every start tag gets a text node right after it, including container
                        // elements, where the text is empty unless the name matched above. In
                        // nested elements this text comes before the child elements.
                        xmlSerializer.text(text);
                        break;

                }
                eventType = parser.next();
            }
            xmlSerializer.endDocument();
            // Publishes the finished XML for FeedbackSoap.call to read.
            input = writer.toString();
            // Starts the upload only after the whole document is written. Any exception while
            // reading or writing skips the upload, and the only effect is a printed stack trace.
            new GetFileTaskCall(getActivity()).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            feeedback.setEnabled(true);
            try {
                if (template != null) template.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Inner, not static, so call() can read the enclosing fragment's input field. It sends that
     * XML together with a file name as two string parameters of one SOAP 1.1 request.
     */
    public class FeedbackSoap {

        private final String NAMESPACE = "http://feedback.example/";
        private final String METHOD_NAME = "UploadFeedback";
        private final String SOAP_ACTION = NAMESPACE + METHOD_NAME;
        /**
         * The endpoint can be replaced through the feedback.soap.url system property; otherwise
         * the default shown is used.
         */
        private final String URL = System.getProperty("feedback.soap.url", "http://127.0.0.1:8089/miscserviceandr/miscservice.asmx");

        private final String fileName;

        public FeedbackSoap(String fileName){

            this.fileName = fileName;
        }

        /**
         * Blocks until the service replies or the 600000 ms (ten minute) transport timeout passes,
         * so it must run off the main thread, as GetFileTaskCall does. Returns true only when the
         * response text contains OK. A SOAP fault, an I/O error or a parse error leads to false.
         */
        public boolean call() {
            try {
                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

                PropertyInfo pi = new PropertyInfo();
                pi.setName("input");
                pi.setValue(input);
                pi.setType(String.class);
                request.addProperty(pi);

                PropertyInfo pi2 = new PropertyInfo();
                pi2.setName("filename");
                pi2.setValue(fileName);
                pi2.setType(String.class);
                request.addProperty(pi2);

                int version = SoapEnvelope.VER11;
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(version);
                // The dotNet flag makes ksoap2 namespace-qualify the parameters in the way ASMX
                // services expect.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 600000);
                androidHttpTransport.call(SOAP_ACTION, envelope);

                // The check is a substring test on the response's string form.
                return envelope.getResponse().toString().contains("OK");

            } catch (SoapFault soapFault) {
                soapFault.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException xmlPullParserException) {

            }
            return false;
        }
    }

    /**
     * Shows a non-cancelable progress dialog, runs the upload in doInBackground, then dismisses
     * the dialog. On success it also shows a toast and navigates back.
     */
    private class GetFileTaskCall extends AsyncTask<Void, Void, Boolean> {

        String mTAG = "GetFileTask";

        Context context;
        ProgressDialog pdialog;

        public GetFileTaskCall(Context context) {
            this.context=context;
        }

        @Override
        protected void onPreExecute() {
            Log.d(mTAG, "Hello from onPreExecute");

            pdialog =new ProgressDialog(context);
            pdialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            pdialog.setMessage("Please Wait!");
            pdialog.show();
            // Not cancelable, so the user cannot dismiss the dialog while the upload is running.
            pdialog.setCancelable(false);

        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // Picks a random number from 0 to 99999 to add to the file name.
            Random generator = new Random();
            int n = 100000;
            n = generator.nextInt(n);

            @SuppressLint("SimpleDateFormat") DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd HHmm");
            Date date = new Date();

            // The name is built as prefix + an 8-digit date + a space + a 4-digit hour-and-minute
            // time + a space + the random number + .xml. Two sends in the same minute differ only
            // in the random part.
            String filename = "SocialFever-Feedback"+dateFormat.format(date)+" "+n+".xml";

            return new FeedbackSoap(filename).call() ;
        }

        @Override
        protected void onPostExecute(Boolean results) {
            Log.d(mTAG, "Inside onPostExecute");
            // The screen may have been left or rotated during the upload; its window, and the
            // dialog's, are gone then.
            if (getActivity() == null)
                return;
            pdialog.dismiss();
            // A false result only dismisses the dialog; no message is shown.
            if (results) {
                Log.e("Tag", results + "");
                // The toast and back navigation are posted to the main thread. The cast requires
                // the hosting activity to be a SummryNavigationItemPlacer.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, R.string.SubmitFeedbacksuccessfully, Toast.LENGTH_SHORT).show();
                        ((SummryNavigationItemPlacer)getActivity()).onBackPressed();
                    }
                });
            }


        }
    }


}
