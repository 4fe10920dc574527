/*
 * Builds the registration fragment. It scales its labels, rows and inputs, then collects a
 * username, a password and a password confirmation. Three TextWatchers copy each field's text into
 * username, txt_pass and txt_repass as the user types. The OK button checks those copies before
 * passing them to the Login activity's checkReg. The close button sends the Login activity back to
 * fragment index 0.
 */
package com.selnovel.facts.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnovel.logic.SFragment;
import com.welvivio.ui.langquat.SActivity;
import com.onel.cool.R;

public class FragReg extends SFragment {
    LinearLayout rootView;
    TextView text_changepass;
    TextView text_title;
    TextView text_one, text_two, text_3, text_2, text_1;
    EditText name, pass, repass;
    RelativeLayout re_one, re_two, re_three, re_four;
    Button btn_ok;
    /**
     * These hold the latest text of the three inputs and stay null until their field first
     * changes.
     */
    String username, txt_pass, txt_repass;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated without a parent, so MATCH_PARENT params are set explicitly on the root.
        rootView = (LinearLayout) inflater.inflate(R.layout.frag_reg, null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(lp);
        initializeView();
        setFonts(rootView);
        return rootView;
    }

    private void initializeView() {
        // Same height-based size as the login screen; the title and change-password labels get 2
        // sp more.
        float tsize = SActivity.pixelsToSp(SActivity.displaymetrics.heightPixels / 22.0F);
        SActivity.setViewSizeByDPy(rootView.findViewById(R.id.close), 30, 30);
        SActivity.setViewTextSize(rootView.findViewById(R.id.text_title), 2 + tsize);
        SActivity.setViewTextSize(rootView.findViewById(R.id.text_changepass), 2 + tsize);
        SActivity.setViewTextSize(rootView.findViewById(R.id.text_1), tsize);
        SActivity.setViewTextSize(rootView.findViewById(R.id.text_2), tsize);
        SActivity.setViewTextSize(rootView.findViewById(R.id.text_3), tsize);
        SActivity.setViewTextSize(rootView.findViewById(R.id.text_one), tsize);
        SActivity.setViewTextSize(rootView.findViewById(R.id.text_two), tsize);
        // The four input rows share one 300 by 31 DPy size, and the three edit boxes share 135 by
        // 27.
        SActivity.setViewSizeByDPy(rootView.findViewById(R.id.re_one), 300, 31);
        SActivity.setViewSizeByDPy(rootView.findViewById(R.id.re_two), 300, 31);
        SActivity.setViewSizeByDPy(rootView.findViewById(R.id.re_three), 300, 31);
        SActivity.setViewSizeByDPy(rootView.findViewById(R.id.re_four), 300, 31);
        SActivity.setViewSizeByDPy(rootView.findViewById(R.id.name), 135, 27);
        SActivity.setViewSizeByDPy(rootView.findViewById(R.id.pass), 135, 27);
        SActivity.setViewSizeByDPy(rootView.findViewById(R.id.repass), 135, 27);
        SActivity.setViewSizeByDPy(rootView.findViewById(R.id.bt_ok), 95, 31);
        SActivity.setViewTextSize(rootView.findViewById(R.id.bt_ok), tsize);
        text_title = (TextView) rootView.findViewById(R.id.text_title);
        text_title.setText("ĐĂNG KÝ");

        text_1 = (TextView) rootView.findViewById(R.id.text_1);
        text_1.setText("Tài khoản:");
        text_2 = (TextView) rootView.findViewById(R.id.text_2);
        text_3 = (TextView) rootView.findViewById(R.id.text_3);
        text_one = (TextView) rootView.findViewById(R.id.text_one);
        text_two = (TextView) rootView.findViewById(R.id.text_two);


        re_one = (RelativeLayout) rootView.findViewById(R.id.re_one);
        re_two = (RelativeLayout) rootView.findViewById(R.id.re_two);
        re_three = (RelativeLayout) rootView.findViewById(R.id.re_three);

        name = (EditText) rootView.findViewById(R.id.name);

        pass = (EditText) rootView.findViewById(R.id.pass);
        repass = (EditText) rootView.findViewById(R.id.repass);

        text_changepass = (TextView) rootView.findViewById(R.id.text_changepass);
        // The change-password heading is hidden on this screen.
        text_changepass.setVisibility(View.INVISIBLE);

        re_four = (RelativeLayout) rootView.findViewById(R.id.re_four);

        btn_ok = (Button) rootView.findViewById(R.id.bt_ok);

        rootView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getController().setFragment(0);
            }
        });

        // onTextChanged receives the field's full current text, so each field string always
        // mirrors the latest input.
        name.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                username = s.toString();
            }
        });
        pass.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                txt_pass = s.toString();
            }
        });
        repass.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                txt_repass = s.toString();
            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null value means that field was never edited. A field typed into and then
                // cleared holds "", which passes this check.
                if ((username != null) && (txt_pass != null) && (txt_repass != null)) {
                    // The comparison is exact and case sensitive; on a mismatch a dialog is shown
                    // and nothing is sent.
                    if (!txt_pass.equals(txt_repass)) {
                        getController().showInfoDialog("Mật khẩu chưa khớp!");
                    } else
                        getController().checkReg(username, txt_pass, btn_ok, false);
                } else {
                    getController().showInfoDialog("Bạn cần nhập đầy đủ thông tin.");
                }
            }
        });
    }
    /**
     * Casts the host activity to Login; it returns null once the fragment is detached.
     */
    private Login getController() {
        return ((Login) getActivity());
    }
}
