/*
 * Runs the main matching screen: on start it reads the signed-in QuickBlox user's tags (ad flag,
 * gender, point balance), builds the UI, fetches the server's version over REST and, only if the
 * installed app is not older, opens a socket.io connection listening for "news". Pressing start
 * sends a "match" JSON over the socket, and three seconds without a match resends it without the
 * country suffix. A "news" event carries the matched user id; initRoom then starts a QuickBlox
 * video call or, if the id is the user's own, waits for an accept flag in SharedPreferences. The
 * reused JSON object obj, the timers and the isMatching/isglobalSwitch flags are the state these
 * steps share.
 */
package com.hello.hellochat.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.hello.hellochat.R;
import com.hello.hellochat.constant.AppConst;
import com.hello.hellochat.utils.QBEntityCallbackImpl;
import com.hello.hellochat.utils.UrlRestClient;
import com.hello.hellochat.utils.WebRtcSessionManager;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.quickblox.chat.QBChatService;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.helper.StringifyArrayList;
import com.quickblox.customobjects.QBCustomObjects;
import com.quickblox.customobjects.model.QBCustomObject;
import com.quickblox.sample.core.utils.Toaster;
import com.quickblox.users.model.QBUser;
import com.quickblox.videochat.webrtc.QBRTCClient;
import com.quickblox.videochat.webrtc.QBRTCSession;
import com.quickblox.videochat.webrtc.QBRTCTypes;
import com.wang.avi.AVLoadingIndicatorView;

import cz.msebera.android.httpclient.Header;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity{
     private static final String LOGTAG = "Main";
     private static final String LAST_CONFERENCE_DATA = "LAST_CONFERENCE_DATA";
     private Button mbuttonjoinroom, mbuttoncancelroom;
     public static final int MAIN_ACTIVITY = 1;

     /**
      * Static list that gets every created MainActivity appended in onCreate; nothing here removes
      * entries.
      */
     public static ArrayList<Activity> at = new ArrayList<Activity>();
     private QBUser currentUser;
     private Socket mSocket;
     /**
      * Id of the matched user as sent in the "news" event; compared with the current user's id in
      * initRoom and parsed as an int in startNotPushCall.
      */
     private String oppID = null;
     /**
      * mTimer/mTask drive the 3 second global retry after joinRoom; mTimer1/mTask1 drive the 12
      * second accept check in initRoom.
      */
     private Timer mTimer, mTimer1;
     private TimerTask  mTask, mTask1;

     private LinearLayout mainLoadingLayout;
     private AVLoadingIndicatorView avLoadingIndicatorView;
     private Spinner genderSpiner;
     private ImageView genderIc;
     private String countryCode;
     private ImageButton settingBtn, doublePoint;
     private TextView cashPointText;
     private String gender, genderstr, serverVersion, deviceVersion;

     private boolean canExit = false;
     /**
      * Either "Whole" (any gender) or "OtherGender" (paid opposite-gender matching); joinRoom,
      * joinSocketPut and initRoom all branch on it.
      */
     private String genderinfo = "Whole";
     /**
      * Counts joinRoom calls; onResume only considers an interstitial once this is non-zero, so no
      * popup ad appears before the first match attempt.
      */
     private Integer count_ad =0;
     /**
      * isMatching is set by the "news" listener so a pending retry does nothing; isglobalSwitch
      * makes joinSocketPut drop the country code from appName.
      */
     private boolean isMatching = false, isglobalSwitch = false;
     public SharedPreferences sharedPreferences;
     private Boolean isads = true;
     private InterstitialAd mInterstitialAd;
     /**
      * Match request reused for every "match" and "cancelmatch" emit and never cleared, so once
      * joinSocketPut has filled matchType, every later cancelRoom sends "cancelmatch" with the
      * last request's fields.
      */
     JSONObject obj = new JSONObject();

     /**
      * socket.io invokes this on its own thread, so the UI and field work is moved to the main
      * thread with runOnUiThread.
      */
     private Emitter.Listener onNewMessage = new Emitter.Listener() {
          @Override
          public void call(final Object... args) {
               runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                         // The first event argument is taken as the opponent's user id in string
                         // form.
                         oppID = args[0].toString();

                         // Cancelling mTimer stops the 3 second global retry from resending a
                         // match after one has already been found.
                         if (mTimer != null) {
                              mTimer.cancel();
                         }
                         isMatching = true;
                         initRoom();
                         // Tells the server to leave the matching room once a partner is known;
                         // the null check covers the case where no socket was opened.
                         if ( mSocket != null )
                               mSocket.emit("leaveroom");
                    }
               });
          }
     };

     /**
      * Clears the exit flag when the delayed message 1 posted by onBackPressed arrives, which
      * closes the double-press window.
      */
     public Handler mHandler = new Handler() {
          @Override
          public void handleMessage(Message msg) {
               switch(msg.what) {
                    case 1:
                         canExit = false;
                         break;
                    default:
                         break;
               }
          }
     };
     @Override
     protected View getSnackbarAnchorView() {
          return findViewById(R.id.main_view);
     }
     protected Toolbar toolbar;
     @Override
     public void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.activity_main);

          mInterstitialAd = newInterstitialAd();

          // Same preference file that initRoom and onResume use for the "isAccept" and
          // "isCallCome" flags.
          sharedPreferences = getSharedPreferences("PrefName", Context.MODE_PRIVATE);
          at.add(this);

          ActionBar mActionBar = getSupportActionBar();
          mActionBar.setDisplayShowCustomEnabled(true);
          mActionBar.setDisplayHomeAsUpEnabled(false);
          mActionBar.setDisplayShowTitleEnabled(false);
          mActionBar.setDisplayShowHomeEnabled(false);

          LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          View actionbar = inflater.inflate(R.layout.main_toolbar, null);
          mActionBar.setCustomView(actionbar);
          // The inflated custom view's parent is the support Toolbar; zeroing its content insets
          // lets the custom bar span the full width.
          Toolbar parent =(Toolbar) actionbar.getParent();
          parent.setContentInsetsAbsolute(0,0);



          currentUser = QBChatService.getInstance().getUser();
          Log.d("XXXXX","XXX : " + currentUser);
          mainLoadingLayout = findViewById(R.id.mainLoadingLayout);
          avLoadingIndicatorView = findViewById(R.id.avloadingIndicatorView);

          // The indicator is tinted with the app's main color for every package name except the
          // one compared here.
          if (!getPackageName().equals("com.softlab.livetalk"))
               avLoadingIndicatorView.setIndicatorColor(getResources().getColor(R.color.main_color));

          View.OnClickListener start_click = new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                    joinRoom();
               }
          };
          View.OnClickListener cancel_click = new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                    cancelRoom(true);
               }
          };

          mbuttonjoinroom = findViewById(R.id.btn_start);
          mbuttonjoinroom.setOnClickListener(start_click);
          mbuttoncancelroom = findViewById(R.id.btn_cancel);
          mbuttoncancelroom.setOnClickListener(cancel_click);


          // google ads code
          if ( currentUser.getTags().get(AppConst.USERTAG_ISADS).equals("true") ) {
               isads = true;
               // The banner ad is loaded and an interstitial requested only when the user's ads
               // tag is the exact string "true"; any other value turns isads off, which also
               // suppresses interstitials in onResume.
               AdView mAdView = findViewById(R.id.adView);
               AdRequest adRequest = new AdRequest.Builder().build();
               mAdView.loadAd(adRequest);
               loadInterstitial();
          } else {
               isads = false;
          }

          genderSpiner = findViewById(R.id.select_gender);
          genderIc = findViewById(R.id.select_gender_ic);

          doublePoint = findViewById(R.id.double_point);
          doublePoint.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                    doublePoint.setVisibility(View.GONE);
               }
          });

          // Two-letter country of the device locale, for example "US"; joinSocketPut appends it to
          // appName to keep matching within one country.
          countryCode =  getResources().getConfiguration().locale.getCountry();

          gender = currentUser.getTags().get(AppConst.USERTAG_GENDER);


          // Any gender tag other than "MEN" maps to "W", so the server sees only "M" or "W" in the
          // match request.
          genderstr = gender;
          if (genderstr.equals("MEN"))
               genderstr = "M";
          else
               genderstr ="W";


          ArrayAdapter<String> spinnerArrayAdapter;

          // The second spinner entry is always the opposite gender of the user, so position 1
          // means opposite-gender matching for both men and women.
          if ("MEN".equals(gender)) {
               spinnerArrayAdapter = new ArrayAdapter<String>(this,
                       android.R.layout.simple_spinner_item,
                       new String[]{getString(R.string.main_select_gender_both), getString(R.string.login_select_gender_female)});
          } else {
               spinnerArrayAdapter = new ArrayAdapter<String>(this,
                       android.R.layout.simple_spinner_item,
                       new String[]{getString(R.string.main_select_gender_both), getString(R.string.login_select_gender_male)});
          }

          spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
          genderSpiner.setAdapter(spinnerArrayAdapter);
          genderSpiner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

               @Override
               public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                    // Position 0 is the "both" option and needs no points; any other position is
                    // checked against the point balance below.
                    if (position == 0) {
                         findViewById(R.id.select_gender_text).setVisibility(View.GONE);
                         genderIc.setImageResource(R.drawable.ic_both);
                         genderinfo = "Whole";
                    } else {
                         // The point tag is stored as "P" followed by a number; "P120" becomes 120
                         // after the "P" is removed and the rest is parsed.
                         Integer point = Integer.parseInt(currentUser.getTags().get(AppConst.USERTAG_POINT).replace("P",""));
                         // Only a balance of at least SELECT_GENDER unlocks opposite-gender
                         // matching; the check is repeated in joinRoom because the balance can
                         // change after selection.
                         if( point >= AppConst.SELECT_GENDER ) {
                              genderinfo = "OtherGender";

                              if ("MEN".equals(gender)) {
                                   genderIc.setImageResource(R.drawable.ic_female);
                              } else {
                                   genderIc.setImageResource(R.drawable.ic_male);
                              }

                              AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
                              alert.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
                                   @Override
                                   public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                   }
                              });
                              alert.setMessage(R.string.other_gender_matching);
                              alert.show();
                         } else {
                              // Not enough points: genderinfo falls back to "Whole" and the
                              // selected row is hidden behind the select_gender_text label, while
                              // the spinner itself stays on position 1.
                              genderIc.setImageResource(R.drawable.ic_both);
                              genderinfo = "Whole";
                              selectedItemView.setVisibility(View.GONE);
                              findViewById(R.id.select_gender_text).setVisibility(View.VISIBLE);

                              AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
                              alert.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
                                   @Override
                                   public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                   }
                              });
                              alert.setMessage(R.string.other_gender_matching_not_point);
                              alert.show();
                         }
                    }
               }

               @Override
               public void onNothingSelected(AdapterView<?> parentView) {
               }
          });

          View.OnClickListener setting_btn = new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                    // Any pending match is cancelled and the button state reset before leaving for
                    // the settings screen.
                    cancelRoom(true);
                    Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                    startActivity(intent);
               }
          };

          findViewById(R.id.setting_view).setOnClickListener(setting_btn);
          findViewById(R.id.setting_btn).setOnClickListener(setting_btn);

          // The balance is shown without its "P" prefix, so "P120" displays as 120.
          if (findViewById(R.id.cash_point) != null) {
               ((TextView) findViewById(R.id.cash_point)).setText(currentUser.getTags().get(AppConst.USERTAG_POINT).replace("P", ""));
          }

          View.OnClickListener cash_point_Section = new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                    Intent intent = new Intent(MainActivity.this, CashPointActivity.class);
                    startActivity(intent);
               }
          };

          findViewById(R.id.cash_point_section).setOnClickListener(cash_point_Section);
          findViewById(R.id.cash_point).setOnClickListener(cash_point_Section);

          // The "keygen" response may be a JSON object or an array, so both onSuccess overloads
          // read "updateVersion_hellochat" (from the first element for an array) and then run the
          // same version check.
          UrlRestClient.get("keygen", null, new JsonHttpResponseHandler() {
               @Override
               public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                    // "0" stays as the version if the key is missing, which never compares as
                    // newer than an installed version, so the app goes on to connect.
                    String updateVersion = "0";
                    try {
                         updateVersion = response.getString("updateVersion_hellochat");
                    } catch (JSONException e) {
                         Log.i("xx", "updateVersion : " + updateVersion);
                    }

                    serverVersion = updateVersion;
                    Log.i("xx", "serverVersion : " + serverVersion);
                    compareUpdateCheck();
               }

               @Override
               public void onSuccess(int statusCode, Header[] headers, JSONArray timeline) {
                    String updateVersion = "0";
                    try {
                         JSONObject firstEvent = (JSONObject) timeline.get(0);
                         updateVersion = firstEvent.getString("updateVersion_hellochat");
                    } catch (JSONException e) {
                         Log.i("xx", "updateVersion : " + updateVersion);
                    }
                    serverVersion = updateVersion;
                    Log.i("xx", "serverVersion : " + serverVersion);
                    compareUpdateCheck();
               }
          });

          /***
           * Permission Check
           */
          PermissionListener permissionlistener = new PermissionListener() {
               @Override
               public void onPermissionGranted() {
               }

               @Override
               public void onPermissionDenied(ArrayList<String> deniedPermissions) {
               }


          };

          // Asks for microphone and camera permissions for video calls; both listener callbacks
          // are empty, so granting or denying does not change anything else on this screen.
          new TedPermission(this).setPermissionListener(permissionlistener).setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]").setPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA).check();

     }

     /**
      * Compares the server's version string with the installed versionName and either forces the
      * update dialog or opens the matching socket; the socket is opened only on the non-update
      * path.
      */
     private void compareUpdateCheck() {
          try {
               PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
               deviceVersion = pinfo.versionName;
          } catch (PackageManager.NameNotFoundException e) {
               e.printStackTrace();
          }

          // Every character except digits and dots is removed before splitting, so "v1.4-beta"
          // becomes "1.4".
          String storeVersionNum = serverVersion.replaceAll("[^0-9.]","");
          String deviceVersionNum = deviceVersion.replaceAll("[^0-9.]","");


          Log.i("xx", "storeVersion : " + storeVersionNum );
          Log.i("xx", "deviceVersion : " + deviceVersionNum );
          Log.i("xx", "pakgeName : " + getPackageName() );

          String[] storeParts = storeVersionNum.split("\\."), deviceParts = deviceVersionNum.split("\\.");
          int versionDiff = 0;
          // Parts are compared left to right until one differs, with missing parts counted as 0:
          // "1.2.10" against "1.2.9" stops at index 2 with 10 - 9 = 1, and "1.3" against "1.3.0"
          // ends at 0.
          for (int i = 0; versionDiff == 0 && i < Math.max(storeParts.length, deviceParts.length); i++) {
               versionDiff = (i < storeParts.length ? Integer.parseInt(storeParts[i]) : 0) - (i < deviceParts.length ? Integer.parseInt(deviceParts[i]) : 0);
          }

          // A positive difference means the server lists a newer version than the device has.
          if (versionDiff > 0) {
               AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                       new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Light));

               // set title
               alertDialogBuilder.setTitle(getString(R.string.upate_title));

               // set dialog message
               alertDialogBuilder
                       .setMessage(getString(R.string.upate_content))
                       .setPositiveButton(getString(R.string.upate_btntitle), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                 String country = getResources().getConfiguration().locale.getCountry();

                                 // For devices whose locale country is "CN" the button opens
                                 // nothing; elsewhere the Play Store app is tried first and the
                                 // web store page is used when no activity handles the market URI.
                                 if (!country.equals("CN")) {
                                      try {
                                           startActivity(new Intent(Intent.ACTION_VIEW,
                                                   Uri.parse("market://details?id=" + getPackageName())));
                                      } catch (ActivityNotFoundException anfe) {
                                           startActivity(new Intent(Intent.ACTION_VIEW,
                                                   Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                                      }
                                 }
                            }
                       });

               // create alert dialog
               AlertDialog alertDialog = alertDialogBuilder.create();

               // The dialog cannot be dismissed by back or an outside touch, and since conneted()
               // runs only in the else branch, no socket is opened while an update is pending.
               alertDialog.setCanceledOnTouchOutside(false);
               alertDialog.setCancelable(false);

               // show it
               alertDialog.show();


          } else {
               conneted();
          }

     }


     /**
      * Creates the socket.io client for AppConst.SERVER_URL, connects, and registers onNewMessage
      * for "news" events; a malformed URL leaves mSocket null, and every emit in this class checks
      * for null.
      */
     public void conneted() {
          try {

               Log.i("xx", "start" );
               mSocket = IO.socket(AppConst.SERVER_URL);

               mSocket.connect();
               mSocket.on("news", onNewMessage);

          } catch (URISyntaxException e) {
               e.printStackTrace();
          }
     }

     /**
      * Stops the global retry timer, restores the start button when visible is true, and tells the
      * server to cancel the match once obj has held a request.
      */
     public void cancelRoom(boolean visible) {
          if ( mTimer != null ) {
               mTimer.cancel();
          }

          if ( visible ) {
               mbuttoncancelroom.setEnabled(false);
               mbuttoncancelroom.setVisibility(View.INVISIBLE);
               mainLoadingLayout.setVisibility(View.INVISIBLE);
               mbuttonjoinroom.setEnabled(true);
               mbuttonjoinroom.setVisibility(View.VISIBLE);
          }

          // matchType is null only until the first joinSocketPut, so before any join attempt no
          // "cancelmatch" is sent.
          if ( !obj.isNull("matchType") ) {
               if (mSocket != null)
                    mSocket.emit("cancelmatch", obj);
          }

     }

     /**
      * Starts a match attempt: checks the point balance for opposite-gender mode, switches the
      * buttons to the waiting state, sends a country-scoped match request and schedules a global
      * retry.
      */
     public void joinRoom() {




          if (genderinfo.equals("OtherGender")) {
              // Reads the balance by dropping the first character, as in the spinner check; with
              // "P120" this yields 120.
              Integer point = Integer.parseInt(currentUser.getTags().get(AppConst.USERTAG_POINT).substring(1,currentUser.getTags().get(AppConst.USERTAG_POINT).length()));
               if ( point < AppConst.SELECT_GENDER ) {
                    Toaster.longToast(R.string.othergender_matching_not_point);
                    return;
               }
          }
          // Each attempt starts country-scoped and unmatched; the retry task and the "news"
          // listener change these flags later.
          isglobalSwitch = false;
          isMatching = false;
          count_ad++;

          mbuttoncancelroom.setEnabled(true);
          mbuttoncancelroom.setVisibility(View.VISIBLE);
          mainLoadingLayout.setVisibility(View.VISIBLE);
          mbuttonjoinroom.setVisibility(View.INVISIBLE);
          mbuttonjoinroom.setEnabled(false);

          joinSocketPut();

          // Without a match after 3 seconds, retry matching globally
          mTask = new TimerTask() {
               @Override
               public void run() {
                    runOnUiThread(new Runnable() {
                         public void run() {
                              // The retry runs only if no "news" event arrived and the user has
                              // not cancelled (cancel is still enabled); cancelRoom(false) sends
                              // "cancelmatch" for the country request without touching the
                              // buttons, then the request is resent globally.
                              if ( !isMatching && mbuttoncancelroom.isEnabled() ) {
                                   cancelRoom(false);
                                   isglobalSwitch = true;
                                   joinSocketPut();
                              }
                         }
                    });
               }

          };
          mTimer = new Timer();
          // A single one-shot retry after 3000 ms; there is no further retry if the global request
          // also finds nobody.
          mTimer.schedule(mTask , 3000);

     }

     /**
      * Fills obj with the match type, the "M"/"W" gender, appName and the user id, then emits
      * "match" if a socket exists.
      */
     public void joinSocketPut() {

          String  countryCodeSwitch = countryCode;

          // The global request drops the country suffix, so appName goes from "hellochatUS" to
          // just "hellochat".
          if ( isglobalSwitch )
               countryCodeSwitch = "";

          Log.d("XXX", "global : " + isglobalSwitch);
          try {

               switch (genderinfo) {
                    case "OtherGender" :
                         obj.put("matchType", "1");
                         obj.put("gender", genderstr);
                         obj.put("appName", "hellochat"+countryCodeSwitch);
                         obj.put("userId", currentUser.getId());
                         break;

                    default :
                         Random rd = new Random();

                         // In "Whole" mode nextInt(10) returns 0 to 9, so only 0 selects matchType
                         // "1": roughly one request in ten uses the same type as opposite-gender
                         // mode.
                         if ( rd.nextInt(10) < 1) {
                              obj.put("matchType", "1");
                              obj.put("gender", genderstr);
                              obj.put("appName", "hellochat"+countryCodeSwitch);
                              obj.put("userId", currentUser.getId());

                         } else {
                              obj.put("matchType", "0");
                              obj.put("gender", genderstr);
                              obj.put("appName", "hellochat"+countryCodeSwitch);
                              obj.put("userId", currentUser.getId());

                         }


                         break;
               }

          } catch (JSONException e) {
               e.printStackTrace();
          }

          // matchType is always set here unless put threw a JSONException, so this guard mostly
          // skips emitting when no socket was opened.
          if (!obj.isNull("matchType")) {
               if ( mSocket != null ) {
                    mSocket.emit("match", obj);
               }
          }
     }

     /**
      * Called once a partner id arrives: shows the connecting dialog, starts the call or waits for
      * acceptance, charges opposite-gender points and resets the buttons to the idle state.
      */
     public void initRoom() {

          if ( mTimer1 != null ) {
               mTimer1.cancel();
          }

          showProgressDialog(R.string.dlg_connect);
          // Only the side whose own id differs from oppID places the call; when the server returns
          // the user's own id, this side waits for an incoming call instead.
          if ( !oppID.equals(currentUser.getId().toString()) ) {
               startNotPushCall();
          } else {
               SharedPreferences.Editor editor = sharedPreferences.edit();

               // "isAccept" is reset to false before waiting; a true value seen 12 seconds later
               // counts as an accepted call.
               editor.putBoolean("isAccept", false);
               editor.commit(); //완료한다.
               mTask1 = new TimerTask() {
                    @Override
                    public void run() {
                         runOnUiThread(new Runnable() {
                              public void run() {
                                   // If no accept was recorded after 12000 ms, the user is told
                                   // the connection failed and the progress dialog is hidden.
                                   boolean isAccept = sharedPreferences.getBoolean("isAccept", false);
                                   if (isAccept == false) {
                                        Toaster.longToast(R.string.text_status_disconnected);
                                        hideProgressDialog();

                                        // Refunds the opposite-gender charge: the balance read
                                        // here already has REWARD_OHERGENDER removed by the code
                                        // below, so adding it back restores the balance from
                                        // before this match.
                                        if (genderinfo.equals("OtherGender")) {
                                             Integer point = Integer.parseInt(currentUser.getTags().get(AppConst.USERTAG_POINT).substring(1, currentUser.getTags().get(AppConst.USERTAG_POINT).length()));
                                             point = point + AppConst.REWARD_OHERGENDER;
                                             StringifyArrayList<String> userTags = currentUser.getTags();
                                             userTags.set(AppConst.USERTAG_POINT, "P" + point.toString());
                                             currentUser.setTags(userTags);
                                             // The password is nulled before updateInUser so the
                                             // update request carries only the changed tags.
                                             currentUser.setPassword(null);
                                             requestExecutor.updateInUser(currentUser, new QBEntityCallbackImpl<QBUser>() {
                                                  @Override
                                                  public void onSuccess(QBUser result, Bundle params) {
                                                       Log.d("XXX", "success");
                                                  }

                                                  @Override
                                                  public void onError(QBResponseException responseException) {
                                                       Log.d("XXX ","XXX : " + responseException);

                                                  }
                                             });
                                        }
                                   }
                              }
                         });
                    }
               };
               mTimer1 = new Timer();
               mTimer1.schedule(mTask1, 12000);

          }


          // Both branches charge opposite-gender matching: a tag of "P120" becomes "P" followed by
          // 120 minus REWARD_OHERGENDER, and the local user is updated before the server call
          // finishes.
          if (genderinfo.equals("OtherGender")) {
               Integer point = Integer.parseInt(currentUser.getTags().get(AppConst.USERTAG_POINT).substring(1,currentUser.getTags().get(AppConst.USERTAG_POINT).length()));
               point = point - AppConst.REWARD_OHERGENDER;
               StringifyArrayList<String> userTags = currentUser.getTags();
               userTags.set(AppConst.USERTAG_POINT, "P" + point.toString());
               currentUser.setTags(userTags);
               currentUser.setPassword(null);
               requestExecutor.updateInUser(currentUser, new QBEntityCallbackImpl<QBUser>() {
                    @Override
                    public void onSuccess(QBUser result, Bundle params) {
                         Log.d("XXX", "success");
                    }

                    @Override
                    public void onError(QBResponseException responseException) {
                         Log.d("XXX ","XXX : " + responseException);
                         Toaster.longToast(R.string.update_error);
                    }
               });
          }

          Log.i(LOGTAG, "join room button clicked.");

          // The buttons return to the idle state at once, even while the call screen or the accept
          // wait is still running.
          mbuttoncancelroom.setEnabled(false);
          mbuttoncancelroom.setVisibility(View.INVISIBLE);
          mainLoadingLayout.setVisibility(View.INVISIBLE);
          mbuttonjoinroom.setEnabled(true);
          mbuttonjoinroom.setVisibility(View.VISIBLE);



     }



     @Override
     protected void onResume() {
          super.onResume();
          // A "isCallCome" flag set elsewhere means a call screen was reached, so the connecting
          // dialog left by initRoom is hidden; the flag is then reset to false.
          boolean isCallCome = sharedPreferences.getBoolean("isCallCome", false);

          if ( isCallCome ) {
               hideProgressDialog();
          }

          SharedPreferences.Editor editor = sharedPreferences.edit();

          editor.putBoolean("isCallCome", false);
          editor.commit(); //완료한다.

          // Returning to the screen makes the next request country-scoped again.
          isglobalSwitch = false;


          ((TextView) findViewById(R.id.cash_point)).setText(currentUser.getTags().get(AppConst.USERTAG_POINT).replace("P",""));

          if ( AppConst.POPUPADVISIBLE && isads ) {
               Random rd = new Random();

               // With popup ads on and the ads tag enabled, nextInt(10) < 3 gives about a 30%
               // chance per resume of loading an interstitial, but only after at least one
               // joinRoom.
               if ((rd.nextInt(10) < 3) && ( count_ad != 0 )) {
                    loadInterstitial();
               }
          }

     }

     @Override
     public void onDestroy() {
          super.onDestroy();

          // The whole teardown is wrapped in one catch, so a null mSocket (no connection was made,
          // for example while an update was pending) ends it with the error ignored instead of
          // crashing; timers after the failing call are then not cancelled.
          try {
               cancelRoom(false);
               mSocket.disconnect();
               mSocket.off("news", onNewMessage);
               if ( mTimer != null ) {
                    mTimer.cancel();
               }
               if ( mTimer1 != null ) {
                    mTimer1.cancel();
               }

          }catch (Exception ignore) {
               ignore.getMessage();
          }

     }

     /**
      * Creates a "Matching" custom object holding the device country and raw gender tag; the
      * result is only logged.
      */
     public void customObjectCreate() {
          String className = "Matching";

          QBCustomObject newRecord = new QBCustomObject(className);

          HashMap<String, Object> fields = new HashMap<String, Object>();
          fields.put("country", countryCode);
          fields.put("gender", gender);


          newRecord.setFields(fields);

          QBCustomObjects.createObject(newRecord).performAsync(new QBEntityCallback<QBCustomObject>() {
                    @Override
                    public void onSuccess(QBCustomObject qbCustomObject, Bundle bundle) {
                         Log.i("XXX","onSuccess : " + qbCustomObject);
                    }

                    @Override
                    public void onError(QBResponseException e) {
                         Log.d("XXX","onError : " + e);
                    }
               }
          );
     }

     /**
      * Starts a one-to-one QuickBlox video session with the matched user and opens CallActivity
      * for it.
      */
     public void startNotPushCall() {

          ArrayList<Integer> opponentsList = new ArrayList<>();

          // oppID must be a decimal integer string; anything else makes Integer.parseInt throw
          // here.
          opponentsList.add(Integer.parseInt(oppID));

          QBRTCTypes.QBConferenceType conferenceType = QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_VIDEO;

          QBRTCClient qbrtcClient = QBRTCClient.getInstance(getApplicationContext());

          QBRTCSession newQbRtcSession = qbrtcClient.createNewSessionWithOpponents(opponentsList, conferenceType);

          // The new session is stored in the WebRtcSessionManager instance before CallActivity
          // starts, since only a boolean extra is passed in the intent.
          WebRtcSessionManager.getInstance(this).setCurrentSession(newQbRtcSession);

          Intent intent = new Intent(this, CallActivity.class);
          intent.putExtra("conversation_reason", false);
          // Started with request code 1, which equals MAIN_ACTIVITY; onActivityResult only calls
          // super, so the result is not handled.
          startActivityForResult(intent, 1);

     }

     private void loadInterstitial() {
          // Load an interstitial.


          AdRequest adRequest = new AdRequest.Builder()
                  .setRequestAgent("android_studio:ad_template").build();

          // Loading is enough to show the ad, because the listener set in newInterstitialAd shows
          // it as soon as it loads.
          mInterstitialAd.loadAd(adRequest);
     }

     /**
      * Builds the interstitial with the unit id from resources; its listener reads the
      * mInterstitialAd field, so this must be assigned to that field before loadInterstitial is
      * called.
      */
     private InterstitialAd newInterstitialAd() {

          InterstitialAd interstitialAd = new InterstitialAd(this);

          interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));

          interstitialAd.setAdListener(new AdListener() {

               @Override
               public void onAdLoaded() {

                    mInterstitialAd.show(); //showInterstitial
               }

               @Override
               public void onAdClosed() {
               }
          });
          return interstitialAd;
     }


     /**
      * First press arms canExit and shows a toast; a second press within about two seconds
      * finishes the activity.
      */
     @Override
     public void onBackPressed() {
          if(canExit) {
               finish();
          }else {
               canExit = true;
               Toast.makeText(getApplicationContext(), getString(R.string.doubleclick_exit) , Toast.LENGTH_SHORT).show();
          }

          // Each press posts message 1 after 2000 ms, and mHandler then clears canExit, which ends
          // the double-press window.
          mHandler.sendEmptyMessageDelayed(1, 2000);
     }

     @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data) {
          super.onActivityResult(requestCode, resultCode, data);
     }
     @Override
     protected void onStart() {
          super.onStart();
     }

     @Override
     protected void onStop() {
          super.onStop();
     }
}
