/*
 * Drives the game's login screen, which offers four ways in: a Facebook account, username and
 * password, new-account registration, and a play-now button. Each path writes its credentials into
 * the shared static `User` state (login name, `accesstoken`, sometimes an avatar URL) and then
 * calls `getIpToLogin()` to continue. On creation the screen first tries to log in without input:
 * an existing Facebook token wins, otherwise a username and password saved in the default shared
 * preferences are used. The `isLogin` and `isSignup` flags switch the same form between login and
 * registration layouts.
 */
package com.welvivio.ui.threeCgold;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnovel.logic.LQ;
import com.selnovel.logic.User;
import com.selnovel.util.TelephonyInfo;
import com.welvivio.ui.langquat.SActivity;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.onel.cool.R;

public class Home extends SActivity
{
   /**
    * Returns false for every message, so this activity handles none of them itself.
    */
   Handler handler = new Handler(new Scallback()
   {      
      @Override
      public boolean shandleMessage(Message msg)
      {
         return false;
      }
   });

   @Override
   public Handler getHandler()
   {
      return handler;
   }

   /**
    * Request code checked in `onActivityResult`; a result with this code and `RESULT_OK` starts a
    * login with the credentials already in `User`.
    */
   private final static int REGCODE = 1002;

   ImageView img_logo, img_title, img1, img2;
   EditText edt_usename, edt_pass, edt_repass;
   Button bt_dki, bt_dnhap, bt_choingay;
   TextView txt_hotline, txt_quenmatkhau;
   LinearLayout layout_control;
   LoginButton authButton;
   CallbackManager callbackManager;

   /**
    * Six spacer views from the layout; `view[0]` is shown or hidden together with `edt_pass` when
    * the form changes mode.
    */
   View[] view = new View[6];
   /**
    * Only one of these flags is true once a button has been pressed. Each button clears the other
    * flag, so its first press switches the form to its mode and a second press submits.
    */
   boolean isLogin = true, isSignup = false;

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      // Runs before `setContentView` because the inflated layout contains the Facebook
      // `LoginButton`, which needs the SDK set up first.
      FacebookSdk.sdkInitialize(getApplicationContext());

      setContentView(R.layout.home_c3gold);

      img_logo = (ImageView) findViewById(R.id.img_logo);
      txt_hotline = (TextView) findViewById(R.id.txt_hotline);
      layout_control = (LinearLayout) findViewById(R.id.layout_control);
      img_title = (ImageView) findViewById(R.id.img_title);
      img1 = (ImageView) findViewById(R.id.img1);
      img2 = (ImageView) findViewById(R.id.img2);
      edt_usename = (EditText) findViewById(R.id.edt_usename);
      edt_pass = (EditText) findViewById(R.id.edt_pass);
      edt_repass = (EditText) findViewById(R.id.edt_repass);
      txt_quenmatkhau = (TextView) findViewById(R.id.txt_quenmatkhau);
      bt_dki = (Button) findViewById(R.id.bt_dki);
      bt_dnhap = (Button) findViewById(R.id.bt_dnhap);
      bt_choingay = (Button) findViewById(R.id.bt_choingay);

      callbackManager = CallbackManager.Factory.create();
      authButton = (LoginButton) findViewById(R.id.authButton);
      // Restyles the stock Facebook button as a plain image by clearing its text and icon and
      // setting a custom background.
      authButton.setVisibility(View.VISIBLE);
      authButton.setBackgroundResource(R.drawable.c3gold_loginfacebook);
      authButton.setText("");
      authButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
      authButton.setReadPermissions("user_friends");

      // `callbackManager` only gets these results if `onActivityResult` forwards them to it.
      authButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>()
      {
         @Override
         public void onSuccess(LoginResult result)
         {
            System.out.println("OKKKKKKKK");
            System.out.println(result.getAccessToken());
            updateWithToken(result.getAccessToken());
         }

         @Override
         public void onError(FacebookException error)
         {
            System.out.println("ERRORRRRRRR");
            System.out.println(error.getMessage());
            showShortToast("FB login error");
         }

         @Override
         public void onCancel()
         {
            showShortToast("FB cancel login");
         }
      });

      view[0] = findViewById(R.id.view1);
      view[1] = findViewById(R.id.view2);
      view[2] = findViewById(R.id.view3);
      view[3] = findViewById(R.id.view4);
      view[4] = findViewById(R.id.view5);
      view[5] = findViewById(R.id.view6);

      // Sizing comes before `tryLogin` so the views are laid out even if a login starts right
      // away.
      init();

      tryLogin();

      // `isLogin` starts true, so the screen opens in login mode. Here `edt_repass` serves as the
      // single password field and `edt_pass` is hidden.
      if (isLogin)
      {
         edt_pass.setVisibility(View.GONE);
         view[0].setVisibility(View.GONE);
         edt_repass.setHint(getString(R.string.c3_home_pass));
         img_title.setImageResource(R.drawable.c3gold_title_login);
      }

      bt_dnhap.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            // Entering login mode ends registration mode, so a later tap on `bt_dki` switches back
            // to the registration layout instead of submitting.
            isSignup = false;
            if (!isLogin)
            {
               // Switches from registration to login and clears all fields. A second tap is needed
               // to submit.
               edt_pass.setVisibility(View.GONE);
               view[0].setVisibility(View.GONE);
               edt_repass.setHint(getString(R.string.c3_home_pass));
               isLogin = true;         
               edt_usename.setText("");
               edt_pass.setText(""); 
               edt_repass.setText("");
               img_title.setImageResource(R.drawable.c3gold_title_login);
            }
            else
            {
               String uname = ((TextView) findViewById(R.id.edt_usename)).getText().toString(),
                      pass = ((TextView) findViewById(R.id.edt_repass)).getText().toString();                              
               // Both values need at least six characters. For example, "abcde" (five) is rejected
               // with a dialog and no login starts.
               if (uname == null || uname.length() < 6)
                  showInfoDialog("Tên đăng nhập phải có ít nhất 6 ký tự.");
               else if (pass == null || pass.length() < 6)
                  showInfoDialog("Mật khẩu phải có ít nhất 6 ký tự.");
               else
               {
                  User.getInstance().setLoginname(uname);
                  // `accesstoken` is set to the typed password, which becomes the credential used
                  // by the login that follows.
                  User.getInstance().set_userid(1);
                  User.accesstoken = pass;
                  getIpToLogin();
               }
            }

         }
      });
      bt_dki.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            // Entering registration mode ends login mode, so the next tap on `bt_dnhap` switches
            // layouts instead of submitting.
            isLogin = false;
            if (!isSignup)
            {
               edt_pass.setVisibility(View.VISIBLE);
               view[0].setVisibility(View.VISIBLE);
               edt_repass.setHint(getString(R.string.c3_home_repass));
               isSignup = true;
               edt_usename.setText("");
               edt_pass.setText(""); 
               edt_repass.setText(""); 
               img_title.setImageResource(R.drawable.c3gold_title_reg);
            }
            else
            {
               String uname = ((TextView) findViewById(R.id.edt_usename)).getText().toString(),
                      pass = ((TextView) findViewById(R.id.edt_pass)).getText().toString(),
                      repass = ((TextView) findViewById(R.id.edt_repass)).getText().toString();
               // The checks run in order: username length, then both password lengths, then
               // whether the two passwords match. Only the first failing check shows a dialog.
               if (uname == null || pass == null || repass == null)
                  showInfoDialog(getString(R.string.c3_napthe_error2));
               else if (uname.length() < 6)
                  showInfoDialog("Tên đăng nhập không được nhỏ hơn 6 ký tự.");
               else if (pass.length() < 6 || repass.length() < 6)
                  showInfoDialog("Mật khẩu không được nhỏ hơn 6 ký tự.");
               else if (!pass.equals(repass))
                  showInfoDialog(getString(R.string.c3_reg_error2));
               else
               {
                  User.getInstance().setLoginname(uname);
                  User.getInstance().set_userid(1);
                  User.accesstoken = pass;
                  // Marks this login attempt as a new registration rather than a plain login.
                  User.onreg = true;
                  getIpToLogin();
               }
            }

         }
      });
      bt_choingay.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            // Login name "3" is the same value `tryDirectlyLogin` checks for in preferences to
            // repeat a play-now login.
            User.getInstance().setLoginname("3");
            User.getInstance().avatar_url = "http://services.example//mservices/avatars/1.png";
            User.accesstoken = LQ.email;
            getIpToLogin();
         }
      });

      TelephonyManager tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
      String network = tMgr.getNetworkOperator();
      User.network = network;
      User.isDualSim = TelephonyInfo.getInstance(this).isDualSIM();
      // An empty network operator code forces `isDualSim` to true, whatever `TelephonyInfo`
      // reported.
      if (network.length() < 1) User.isDualSim = true;
   }

   /**
    * Runs after a Facebook login succeeds. A non-null token leads into the same game login that
    * `tryLogin` uses for an existing token.
    */
   private void updateWithToken(AccessToken currentAccessToken)
   {
      System.out.println("updateWithToken");
      if (currentAccessToken != null)
      {
         loginToGameByFBAcc();
      }
      else
      {
         System.out.println("chua login");
      }
   }

   /**
    * Sizes, margins and text sizes are set in code from the base sizes rather than taken from the
    * layout.
    */
   public void init()
   {
      setViewSizeByDPy(img_logo, 230, 230);
      setMarginLeftByRelativeByDpy(txt_hotline, 10);
      setMarginTopByRelativeByDpy(txt_hotline, 5);
      setViewTextSize(txt_hotline, TEXTSIZE - 2.5f);
      setViewWidthByDPy(layout_control, 150);
      setViewSizeByDPy(img_title, 110, 50);
      setViewWidthByDPy(img1, 110);
      setViewWidthByDPy(img2, 110);
      setViewSizeByDPy(edt_usename, 150, 24);
      setViewSizeByDPy(edt_pass, 150, 24);
      setViewSizeByDPy(edt_repass, 150, 24);
      setViewTextSize(txt_quenmatkhau, TEXTSIZE - 3.5f);
      setViewSizeByDPy(bt_dki, 70, 23);
      setViewSizeByDPy(bt_dnhap, 70, 23);
      setViewTextSize(bt_dki, TEXTSIZE - 2.0f);
      setViewTextSize(bt_dnhap, TEXTSIZE - 2.0f);
      setViewHeightByDPy(authButton, 40);
      setViewSizeByDPy(bt_choingay, 110, 27);
      // Every spacer first gets height 5. The two calls below then raise view5 and view6 to 8, so
      // they must stay after this loop.
      for (View v : view)
         setViewHeightByDPy(v, 5);
      setViewHeightByDPy(R.id.view5, 8);
      setViewHeightByDPy(R.id.view6, 8);
      edt_usename.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE);
      edt_usename.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NEXT);
      edt_pass.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NEXT);
      edt_repass.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
      txt_hotline.setText(Html.fromHtml("Hotline : <font color='yellow'>" + LQ.HOTLINE + "</font>"));
   }

   @Override
   public void onResume()
   {
      super.onResume();
      // The display name is reset to empty each time this screen comes to the front.
      User.getInstance().setDisplayName("");
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data)
   {
      System.out.println("Login.class activity result");
      super.onActivityResult(requestCode, resultCode, data);
      // Forwards the result to the Facebook SDK. Without this step the login button's `onSuccess`,
      // `onError` and `onCancel` callbacks are never reached.
      callbackManager.onActivityResult(requestCode, resultCode, data);
      if (requestCode == REGCODE && resultCode == RESULT_OK)
      {
         getIpToLogin();// login
         System.out.println("automatic login after regis");
      }
   }

   @Override
   public void onPause()
   {
      super.onPause();
   }

   @Override
   public void onDestroy()
   {
      super.onDestroy();
   }

   @Override
   public void onSaveInstanceState(Bundle outState)
   {
      super.onSaveInstanceState(outState);
   }

   /**
    * An existing Facebook token takes priority. The saved-credential login is tried only when
    * there is no token.
    */
   private void tryLogin()
   {
      Log.i("silver", "tryLogin");
      System.out.println("before call updateWithToken");
      AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
      if (currentAccessToken != null)
      {
         loginToGameByFBAcc();
      }
      else
      {
         System.out.println("chua login");
         tryDirectlyLogin();
      }

   }

   /**
    * Reads the current token again instead of taking it as a parameter. Callers must check it is
    * non-null first, as `tryLogin` and `updateWithToken` do. The access token becomes
    * `User.accesstoken`, and the Facebook user id is used to build the avatar URL.
    */
   void loginToGameByFBAcc()
   {
      System.out.println("da login");
      AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
      User.accesstoken = currentAccessToken.getToken();
      String fbid = currentAccessToken.getUserId();
      Log.e("xx", "fid: " + fbid);
      User.getInstance().avatar_url = buildFBAvatar(fbid);
      User.getInstance().setLoginname("1");
      System.out.println("chuan bi getIpToLogin");
      getIpToLogin();
   }

   /**
    * this function try to login automatically on previously used username and password
    */
   private void tryDirectlyLogin()
   {
      Log.i("silver", "tryDirectlyLogin");
      // Cleared first so a token left from an earlier path cannot be reused if nothing was saved.
      User.accesstoken = null;
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(User.getSActivity());

      // A missing "username" key reads as "1". That value, like a saved "1", falls through both
      // branches, so no login starts.
      String storedUsername = prefs.getString("username", "1");
      // A saved "3" repeats the play-now login, using the same credential values as `bt_choingay`.
      if (storedUsername.equalsIgnoreCase("3"))
      {// chơi ngay
         User.getInstance().setLoginname("3");
         User.accesstoken = LQ.email;
         getIpToLogin();
      }
      else if (!storedUsername.equalsIgnoreCase("1"))
      {
         // Any other saved name is sent with the saved password. A missing "password" key gives
         // "1".
         String storedPassword = prefs.getString("password", "1");
         User.getInstance().setLoginname(storedUsername);
         User.accesstoken = storedPassword;
         System.out.println("dang nhap thuong");
         getIpToLogin();// login
      }
   }
}
