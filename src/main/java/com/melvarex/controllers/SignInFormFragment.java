/*
 * Common form for the account services: subclasses give the title, the description and the signIn
 * call, and this class handles the fields, the button and the messages. A tap checks the fields,
 * disables the button and shows a progress message before signIn. The answer comes back through
 * the SignInResultListener callbacks, which re-enable the button and show the outcome.
 * messageTextView is nulled when the view goes away, and each callback checks it so a late answer
 * does nothing.
 */
package com.melvarex.controllers;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.groupemarieclaire.cuisinevinfrance.R;
import com.melvarex.helpers.SignInManager;

/**
 * A sign-in form: the page's title and description, login and password fields, and the service's
 * answer. Empty fields are caught before anything is sent.
 */
abstract class SignInFormFragment extends Fragment implements SignInManager.SignInResultListener {

    private EditText loginEditText;
    private EditText passwordEditText;
    private TextView messageTextView;
    private View signInButton;

    protected abstract String getPageTitle();

    protected abstract String getPageDescription();

    /**
     * Sends the login and password; the answer comes back to this form.
     */
    protected abstract void signIn(String login, String password);

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sign_in_layout, container, false);
        showTextIfAny(view.findViewById(R.id.title_text_view), getPageTitle());
        showTextIfAny(view.findViewById(R.id.description_text_view), getPageDescription());
        loginEditText = view.findViewById(R.id.login_edit_text);
        passwordEditText = view.findViewById(R.id.password_edit_text);
        messageTextView = view.findViewById(R.id.message_text_view);
        signInButton = view.findViewById(R.id.sign_in_button);
        signInButton.setOnClickListener(v -> onSignInClicked());
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling the message view tells the callbacks below that the form's view is gone, since
        // they can be called after it is destroyed.
        messageTextView = null;
    }

    private void onSignInClicked() {
        // The login is trimmed and the password is sent as typed. A password of spaces is
        // therefore accepted, while a login of spaces is refused as empty.
        String login = loginEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString();
        if (TextUtils.isEmpty(login) || TextUtils.isEmpty(password)) {
            showMessage(getString(R.string.sign_in_empty_field), true);
            return;
        }
        // The button stays disabled until one of the three callbacks answers, which prevents a
        // second request while one is running.
        signInButton.setEnabled(false);
        showMessage(getString(R.string.sign_in_in_progress), false);
        signIn(login, password);
    }

    @Override
    public void onSignInAccepted() {
        if (messageTextView == null) return;
        signInButton.setEnabled(true);
        showMessage(getString(R.string.sign_in_accepted), false);
    }

    @Override
    public void onSignInRefused(String message) {
        if (messageTextView == null) return;
        signInButton.setEnabled(true);
        // A refusal shows the service's message when it has one, otherwise the generic text.
        showMessage(TextUtils.isEmpty(message) ? getString(R.string.sign_in_refused) : message, true);
    }

    @Override
    public void onSignInServiceUnreachable() {
        if (messageTextView == null) return;
        signInButton.setEnabled(true);
        showMessage(getString(R.string.sign_in_unreachable), true);
    }

    private void showMessage(String message, boolean isError) {
        // Errors show in the error color; progress and success show in grey.
        messageTextView.setTextColor(requireContext().getColor(isError ? R.color.sign_in_error : R.color.fontGrey));
        messageTextView.setText(message);
        messageTextView.setVisibility(View.VISIBLE);
    }

    /**
     * A null or empty text hides its view.
     */
    private static void showTextIfAny(TextView textView, String text) {
        textView.setText(text);
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
