/*
 * Builds the login screen fragment, which offers three ways in: a typed username and password, an
 * automatic login with the stored email and a device-derived password, and a Facebook login
 * button. Typed and automatic logins both go through dbchecklogin. It posts the credentials to a
 * remote service and, depending on the numeric reply, asks the hosting Login activity to open the
 * home screen, try registration or show an error. Facebook results reach the registered callback
 * only because onActivityResult forwards them to callbackManager. The token tracker made in
 * onCreateView is stopped in onDestroy.
 */
package com.selnovel.facts.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnovel.logic.LQ;
import com.selnovel.logic.SFragment;
import com.welvivio.ui.langquat.SActivity;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.onel.cool.R;

import org.apache.http.Header;

public class FragLogin extends SFragment {
    private static final String TAG = "FragLogin";
    RelativeLayout rootView;
    CallbackManager callbackManager;
    AccessTokenTracker accessTokenTracker;
    LoginButton authButton ;
    private final boolean AUTOLOGIN = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The SDK is initialised before inflating, because the LoginButton inside frag_login needs
        // an initialised SDK when it is constructed.
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());

        // Inflated without a parent, so the root's XML layout attributes are not applied, hence
        // the MATCH_PARENT params set explicitly next.
        rootView = (RelativeLayout) inflater.inflate(R.layout.frag_login, null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(lp);

        // initializeView looks up children through rootView, so it must run after the inflate
        // above.
        initializeView();

        // callbackManager must exist before registerCallback below and before onActivityResult
        // forwards results to it.
        callbackManager = CallbackManager.Factory.create();
        authButton = (LoginButton)rootView.findViewById(R.id.fbauthButton);

        // The Facebook button's own look is replaced by a background image, with its text and
        // compound icons cleared so only that image shows.
        authButton.setVisibility(View.VISIBLE);
        authButton.setBackgroundResource(R.drawable.c3gold_loginfacebook);
        authButton.setText("");
        authButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        // Only the user_friends read permission is requested.
        authButton.setReadPermissions("user_friends");
        authButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // A successful Facebook login is only logged here; the token is not passed to the
                // Login activity or the service.
                System.out.println("OKKKKKKKK");

                System.out.println(loginResult.getAccessToken());

            }

            @Override
            public void onCancel() {
                ((SActivity) getActivity()).showShortToast("FB cancel login");
            }

            @Override
            public void onError(FacebookException exception) {
                System.out.println("ERRORRRRRRR");
                System.out.println(exception.getMessage());
                ((SActivity) getActivity()).showShortToast("FB login error");
            }
        });
        // Called whenever the current token changes, including to null on logout, and passes the
        // new token on to updateWithToken.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                System.out.println("accessTokenTracker onCurrentAccessTokenChanged");
                updateWithToken(currentAccessToken);
            }
        };

        setFonts(rootView);


        return rootView;
    }

    /**
     * Only logs whether a token is present; a null token means no one is logged in.
     */
    private void updateWithToken(AccessToken currentAccessToken) {
        System.out.println("updateWithToken");
        if (currentAccessToken != null) {
            System.out.println("da login");
        } else {
            System.out.println("chua login");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the Facebook login result never reaches the FacebookCallback
        // registered in onCreateView.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the tracker so token-change broadcasts are no longer delivered to this destroyed
        // fragment.
        accessTokenTracker.stopTracking();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }



    private void initializeView() {

        // Each size and margin is given in SActivity's DPy unit and converted with dpyToPx before
        // it is set on the RelativeLayout params.
        SActivity.setViewWidthByDPy(rootView.findViewById(R.id.lqlogin), 240);
        ((RelativeLayout.LayoutParams)rootView.findViewById(R.id.lqlogin).getLayoutParams()).rightMargin = SActivity.dpyToPx(30);
        ((RelativeLayout.LayoutParams)rootView.findViewById(R.id.lqlogin).getLayoutParams()).topMargin = SActivity.dpyToPx(30);

        SActivity.setViewSizeByDPy(rootView.findViewById(R.id.btnAutoLogin), 150, 60);
        ((RelativeLayout.LayoutParams)rootView.findViewById(R.id.btnAutoLogin).getLayoutParams()).leftMargin = SActivity.dpyToPx(30);

        SActivity.setViewSizeByDPy(rootView.findViewById(R.id.loginname), 155, 30);
        SActivity.setViewSizeByDPy(rootView.findViewById(R.id.loginpass), 155, 30);
        ((RelativeLayout.LayoutParams)rootView.findViewById(R.id.loginpass).getLayoutParams()).topMargin = SActivity.dpyToPx(8);
        SActivity.setViewSizeByDPy(rootView.findViewById(R.id.btnlogin), 110, 30);
        ((RelativeLayout.LayoutParams)rootView.findViewById(R.id.btnlogin).getLayoutParams()).topMargin = SActivity.dpyToPx(15);
        SActivity.setViewSizeByDPy(rootView.findViewById(R.id.btnReg), 110, 30);
        ((RelativeLayout.LayoutParams)rootView.findViewById(R.id.btnReg).getLayoutParams()).topMargin = SActivity.dpyToPx(8);

        SActivity.setViewSizeByDPy(rootView.findViewById(R.id.authButton), 130, 37);
        ((RelativeLayout.LayoutParams)rootView.findViewById(R.id.authButton).getLayoutParams()).topMargin = SActivity.dpyToPx(12);

        ((RelativeLayout.LayoutParams)rootView.findViewById(R.id.fbauthButton).getLayoutParams()).topMargin = SActivity.dpyToPx(8);

        // Text size is one twenty-second of the screen height, converted from pixels to sp; for
        // example, a height of 1080 px gives about 49.1 px before conversion.
        float size = SActivity.pixelsToSp(SActivity.displaymetrics.heightPixels/22.0F);
        SActivity.setViewTextSize(rootView.findViewById(R.id.loginname), size);
        SActivity.setViewTextSize(rootView.findViewById(R.id.loginpass), size);
        SActivity.setViewTextSize(rootView.findViewById(R.id.btnlogin), size);
        SActivity.setViewTextSize(rootView.findViewById(R.id.btnReg), size);
        SActivity.setViewTextSize(rootView.findViewById(R.id.authButton), size);

        login = (Button) rootView.findViewById(R.id.btnlogin);
        login.setOnClickListener(loginOnclick);
        reg = (Button) rootView.findViewById(R.id.btnReg);
        reg.setOnClickListener(regOnclick);
        // This authButton is a different view from the Facebook fbauthButton; it closes the Login
        // activity with RESULT_OK and an empty intent, without contacting the service.
        rootView.findViewById(R.id.authButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                getController().setResult(Activity.RESULT_OK, returnIntent);
                getController().finish();
            }
        });

        rootView.findViewById(R.id.btnAutoLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Auto login sends LQ.email with the password "lqp." plus the device id, so a
                // devID of 123 gives "lqp.123". Passing true lets a rejected check fall through to
                // registration.
                dbchecklogin(LQ.email, "lqp."+LQ.devID, true);
            }
        });
    }

    private Button login;
    private Button reg;

    private View.OnClickListener loginOnclick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Both fields are read when the button is clicked, so no text is cached between
            // clicks.
            String uname = ((TextView) rootView.findViewById(R.id.loginname)).getText().toString();
            String pass = ((TextView) rootView.findViewById(R.id.loginpass)).getText().toString();

            dbchecklogin(uname, pass, false);

        }
    };
    private View.OnClickListener regOnclick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Switches the Login activity to fragment index 1; FragReg's close button goes back
            // with index 0.
            getController().setFragment(1);

        }
    };

    /**
     * Posts u, did (always LQ.devID) and p with a new AsyncHttpClient on each call, then routes
     * the reply through the handler below.
     */
    private void dbchecklogin(String uname, String pass, boolean autoLogin){
        String url = "https://services.example/ServiceGame/RegisterLogin.aspx";
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(url, new RequestParams("u", uname, "did", LQ.devID, "p", pass), new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The isAdded guard skips the toast once the fragment has left its activity, where
                // getController would return null.
                if (isAdded())
                    getController().showShortToast("Có lỗi khi đăng nhập tài khoản");
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (!isAdded())
                    return;
                // Decoded with the platform default charset.
                String result = new String(responseBody);
                try {
                    // The whole body must parse as an integer. Any other text, including
                    // surrounding whitespace, throws NumberFormatException and shows the generic
                    // error toast.
                    int uid = Integer.valueOf(result);
                    // Only a reply of 1 counts as success, and that 1 is what gets passed as uid.
                    // For example, "1" opens home, "0" from auto login tries registration, and "0"
                    // from a typed login shows the wrong-credentials toast.
                    if(uid == 1){
                        getController().gotoHomeOption(uname, uid, pass);

                    } else if(autoLogin){
                        // Registration uses LQ.email rather than uname; for auto login both are
                        // the same value.
                        getController().checkReg(LQ.email, pass, autoLogin);
                    }
                    else {
                        getController().showShortToast("Tài khoản hoặc mật khẩu không đúng!");
                    }
                } catch (NumberFormatException e){
                    getController().showShortToast("Có lỗi khi đăng nhập tài khoản");
                }
            }
            @Override
            public void onStart() {
                super.onStart();
                // The login button stays disabled while the request runs, and onFinish re-enables
                // it after both success and failure. The auto-login button is not disabled.
                login.setEnabled(false);
            }
            @Override
            public void onFinish() {
                super.onFinish();
                login.setEnabled(true);
            }
        });
    }

    /**
     * Casts the host activity to Login, so hosting this fragment elsewhere throws
     * ClassCastException; it returns null once detached.
     */
    private Login getController() {
        return ((Login) getActivity());
    }
}
