/*
 * A consent prompt with a message and three buttons: continue at the top right, the message
 * centered below it, and customise and accept side by side under the message. Its children come
 * from XML, so initView runs in onFinishInflate rather than in the constructors. setConsentMessage
 * and setConsentPopupViewCallback must only be called after inflation has finished. Each button's
 * click goes through one shared listener, which dispatches on the view id to a weakly held
 * callback.
 */
package com.melvarex.views.overview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvarex.utils.Utils;
import com.groupemarieclaire.cuisinevinfrance.R;

import java.lang.ref.WeakReference;

public class ConsentPopupView extends ViewGroup {

    private TextView messageTextView;
    private TextView continueButton;
    private TextView customiseButton;
    private TextView acceptButton;

    private WeakReference<ConsentPopupViewCallback> consentPopupViewCallbackWeakReference;

    public interface ConsentPopupViewCallback {
        public void onContinueButtonClicked();
        public void onCustomiseButtonClicked();
        public void onAcceptButtonClicked();
    }

    public ConsentPopupView(Context context) {
        super(context);
    }

    public ConsentPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConsentPopupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child views exist only once the XML has been inflated, so the lookups wait until
        // this point.
        initView();
    }

    private void initView() {

        continueButton = findViewById(R.id.continue_button);
        continueButton.setOnClickListener(onClickListener);

        messageTextView = findViewById(R.id.message_text_view);

        customiseButton = findViewById(R.id.customise_button);
        customiseButton.setOnClickListener(onClickListener);

        acceptButton = findViewById(R.id.accept_button);
        acceptButton.setOnClickListener(onClickListener);

        // Reset to a reference to null here, which also discards any callback set before inflation
        // finished.
        consentPopupViewCallbackWeakReference = new WeakReference<ConsentPopupViewCallback>(null);
    }

    public void setConsentPopupViewCallback(ConsentPopupViewCallback callback) {
        this.consentPopupViewCallbackWeakReference = new WeakReference<ConsentPopupViewCallback>(callback);
    }

    public void setConsentMessage(String message) {
        // The message is treated as HTML and passed through Utils.textFromHtml before display.
        messageTextView.setText(Utils.textFromHtml(message));
    }

    private final OnClickListener onClickListener = (view) -> {
        // Taps are dropped when no callback is registered or the registered one has been garbage
        // collected.
        if (consentPopupViewCallbackWeakReference.get() == null) {
            return;
        }

        if (view.getId() == R.id.continue_button) {
            consentPopupViewCallbackWeakReference.get().onContinueButtonClicked();
        } else if (view.getId() == R.id.customise_button) {
            consentPopupViewCallbackWeakReference.get().onCustomiseButtonClicked();
        } else if (view.getId() == R.id.accept_button) {
            consentPopupViewCallbackWeakReference.get().onAcceptButtonClicked();
        }
    };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int screenWidth = MeasureSpec.getSize(widthMeasureSpec);
        int screenHeight = MeasureSpec.getSize(heightMeasureSpec);

        continueButton.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        // The message may use up to 90% of the width and wraps to as many lines as it needs.
        messageTextView.measure(MeasureSpec.makeMeasureSpec(screenWidth * 9 / 10, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        customiseButton.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        acceptButton.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        // Both bottom buttons are first measured at their natural size, then measured again at the
        // wider of the two widths so they match; natural widths of 240 and 310 px both become 310.
        int buttonWidth = Math.max(customiseButton.getMeasuredWidth(), acceptButton.getMeasuredWidth());

        customiseButton.measure(MeasureSpec.makeMeasureSpec(buttonWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        acceptButton.measure(MeasureSpec.makeMeasureSpec(buttonWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        int margin80dp = Utils.convertDpToPx(getContext(), 80);
        // The height is the three rows (continue button, message, accept button) plus 80 dp.
        // Layout spends 25 dp above the continue button and 25 dp before the message, which leaves
        // 30 dp below the buttons.
        int popupHeight = continueButton.getMeasuredHeight() + messageTextView.getMeasuredHeight() + acceptButton.getMeasuredHeight() + margin80dp;

        setMeasuredDimension(MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(popupHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;

        int margin15dp = Utils.convertDpToPx(getContext(), 15);
        int right = width - margin15dp;
        // The continue button is right-aligned 15 dp from the edge and 25 dp from the top, at its
        // natural size.
        int left = right - continueButton.getMeasuredWidth();

        int margin25dp = Utils.convertDpToPx(getContext(), 25);
        int top = margin25dp;
        int bottom = top + continueButton.getMeasuredHeight();
        continueButton.layout(left, top, right, bottom);

        // The message is centered horizontally, 25 dp below the continue button.
        left = (width - messageTextView.getMeasuredWidth()) / 2;
        top = continueButton.getBottom() + margin25dp;
        right = left + messageTextView.getMeasuredWidth();
        bottom = top + messageTextView.getMeasuredHeight();
        messageTextView.layout(left, top, right, bottom);

        int buttonMargin20dp = Utils.convertDpToPx(getContext(), 20);
        // The button pair and its 20 dp gap are centered as one block, directly under the message
        // with no gap.
        left = (width - (customiseButton.getMeasuredWidth() + acceptButton.getMeasuredWidth() + buttonMargin20dp)) / 2;
        top = messageTextView.getBottom();
        right = left + customiseButton.getMeasuredWidth();
        bottom = top + customiseButton.getMeasuredHeight();
        customiseButton.layout(left, top, right, bottom);

        left = customiseButton.getRight() + buttonMargin20dp;
        top = customiseButton.getTop();
        right = left + acceptButton.getMeasuredWidth();
        bottom = top + acceptButton.getMeasuredHeight();
        // Accept takes customise's top, so the two buttons share one row.
        acceptButton.layout(left, top, right, bottom);
    }
}
