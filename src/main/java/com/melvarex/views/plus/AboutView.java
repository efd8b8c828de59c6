/*
 * Inflates about_view_layout into a scroll view and offers setters for its logo, text and
 * signature. Both image setters go through loadImage, which shows and loads the image when a URL
 * is given and hides the image view otherwise.
 */
package com.melvarex.views.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melvarex.utils.Utils;
import com.groupemarieclaire.cuisinevinfrance.R;

/**
 * The "about" screen: the publisher's logo and text, and the "developed by" label with the
 * developer's signature.
 */
public class AboutView extends ScrollView {

    private ImageView logoImageView;
    private TextView editorTextView;
    private TextView developedByTextView;
    private ImageView signatureImageView;

    public AboutView(Context context) {
        super(context);
        initView();
    }

    public AboutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.about_view_layout, this, true);
        logoImageView = findViewById(R.id.logo_image_view);
        editorTextView = findViewById(R.id.editor_text_view);
        developedByTextView = findViewById(R.id.developed_by_text_view);
        signatureImageView = findViewById(R.id.signature_image_view);
    }

    public void setLogoUrl(String url) {
        loadImage(url, logoImageView);
    }

    public void setEditorText(String text) {
        // The text is treated as HTML and converted by Utils.textFromHtml before it is shown.
        editorTextView.setText(Utils.textFromHtml(text));
    }

    public void setLabelIconUrl(String url) {
        loadImage(url, signatureImageView);
    }

    /**
     * Order matters: a later setLabelIconUrl with a URL makes the signature visible again, because
     * loadImage sets it to VISIBLE.
     */
    public void hideDevelopedByTextView() {
        developedByTextView.setVisibility(GONE);
        signatureImageView.setVisibility(GONE);
    }

    private void loadImage(String url, ImageView imageView) {
        // GONE rather than INVISIBLE, so a missing image takes no room in the scroll content.
        if (Utils.isEmptyString(url)) {
            imageView.setVisibility(GONE);
            return;
        }
        imageView.setVisibility(VISIBLE);
        Glide.with(getContext()).load(url).into(imageView);
    }
}
