/*
 * Shows one tutorial page at a time from two string arrays loaded in onCreate. showPage sets the
 * title, text, counter and Next label for an index, and onClick either advances one page or
 * finishes.
 */
package com.dalsafen.social_fever;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Tutorial: one page per main screen (R.array.tutorial_titles / tutorial_texts, paired by index),
 * stepped through with Next; Close (or Next on the last page) finishes.
 */
public class TutorialActivity extends AppCompatActivity implements View.OnClickListener {

    private String[] titles, texts;
    private int page;
    private TextView title, text, pageNo;
    private Button next, close;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        // The page count and the last page come from titles, so texts must hold at least as many
        // entries or texts[page] throws.
        titles = getResources().getStringArray(R.array.tutorial_titles);
        texts = getResources().getStringArray(R.array.tutorial_texts);
        title = findViewById(R.id.tutorial_title);
        text = findViewById(R.id.tutorial_text);
        pageNo = findViewById(R.id.tutorial_page);
        next = findViewById(R.id.tutorial_next);
        close = findViewById(R.id.tutorial_close);
        next.setOnClickListener(this);
        close.setOnClickListener(this);
        // The current page is not saved, so the tutorial opens on the first page even after
        // recreation.
        showPage(0);
    }

    private void showPage(int index) {
        page = index;
        title.setText(titles[page]);
        text.setText(texts[page]);
        // The counter is 1-based: index 0 of 5 pages shows "1 / 5".
        pageNo.setText((page + 1) + " / " + titles.length);
        // On the last page Next reads R.string.done, and onClick then finishes instead of
        // advancing.
        next.setText(page == titles.length - 1 ? R.string.done : R.string.tutorial_next);
    }

    @Override
    public void onClick(View v) {
        // Any other click finishes the activity, including Close and Next on the last page.
        if (v == next && page < titles.length - 1) {
            showPage(page + 1);
        } else {
            finish();
        }
    }
}
