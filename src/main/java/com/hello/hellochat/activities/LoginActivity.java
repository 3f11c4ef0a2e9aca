/*
 * Signs the device's chat user in, or registers one on first use, then logs into chat through
 * CallService before opening MainActivity. onCreate records the first launch time and sets
 * AppConst.POPUPADVISIBLE once two or more whole days have passed. It then tries sign-in with a
 * login built from the device id. If sign-in fails, the gender buttons appear and either one signs
 * up a new user; a 422 reply means the login already exists and falls back to sign-in. loginToChat
 * hands the user to CallService with a pending result. That result comes back through
 * onActivityResult, which saves the user and signs in again before moving on.
 */
package com.hello.hellochat.activities;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.hello.hellochat.R;
import com.hello.hellochat.constant.AppConst;
import com.hello.hellochat.services.CallService;
import com.hello.hellochat.utils.QBEntityCallbackImpl;
import com.hello.hellochat.utils.UsersUtils;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.helper.StringifyArrayList;
import com.quickblox.core.helper.Utils;
import com.quickblox.sample.core.utils.SharedPrefsHelper;
import com.quickblox.sample.core.utils.Toaster;
import com.quickblox.users.model.QBUser;

import java.util.Calendar;

public class LoginActivity extends BaseActivity{
	private EditText userNameEditText;
    private EditText chatRoomNameEditText;
    /**
     * User passed to CallService; onActivityResult saves it and signs it in again once the chat
     * login reports back.
     */
    private QBUser userForSave;
    
    private String TAG = LoginActivity.class.getSimpleName();
    /**
     * Set by the gender buttons just before the sign-up user is built from it.
     */
    private String gender = "MEN";
    
    /**
     * Preferences key for the first launch time in milliseconds; 0 means it is not recorded yet.
     */
    private String IS_INIT = "init-date";
    
    public static void start(Context context) {
        Intent intent = new Intent(context,LoginActivity.class);
        context.startActivity(intent);
    }
    
    @Override
    protected View getSnackbarAnchorView() {
        return findViewById(R.id.root_login_activity);
    }
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_first);
        getSupportActionBar().hide();
        
        SharedPreferences prefs = getSharedPreferences(
				  getString(R.string.app_name), Context.MODE_PRIVATE);
        
        if (prefs.getLong(IS_INIT, 0) == 0) {
        	
        	SharedPreferences.Editor editor = prefs.edit();
        	
        	editor.putLong(IS_INIT,  Calendar.getInstance().getTime().getTime());
        	editor.commit();
        }
        else {
        	long startTime = prefs.getLong(IS_INIT, 0);
        	long endTime = Calendar.getInstance().getTime().getTime();
        	long diffTime = endTime - startTime;
        	// Whole days elapsed, by integer division: 200,000,000 ms gives 2 and turns the popup
        	// on, while 172,799,999 ms gives 1 and leaves it off.
        	diffTime = diffTime / (1000 * 60 * 60 * 24);
        	if (diffTime >= 2) {
        		AppConst.POPUPADVISIBLE = true;
        	}
        }
        
        // A failed sign-in leads to init, which shows the sign-up layout.
        startSignInUser(loginCurrentData());
    }
    
    /**
     * The two buttons differ only in the gender they record before signing up.
     */
    private void init() {
    	showSignupLayout();
    	
    	View.OnClickListener gender_btnListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gender = "MEN";
				startSignUpNewUser(createQBUserWithCurrentData());
			}
		};
		
		View.OnClickListener gender_FemalebtnListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gender = "WOMEN";
				startSignUpNewUser(createQBUserWithCurrentData());
			}
		};
		    		
		findViewById(R.id.gender_malebtn).setOnClickListener(gender_btnListener);
		findViewById(R.id.gender_femalebtn).setOnClickListener(gender_FemalebtnListener);
    }

    private void startSignInUser(final QBUser newUser) {
        showProgressDialog(R.string.dlg_login_user);
        requestExecutor.signInUser(newUser, new QBEntityCallback<QBUser>() {
            @Override
            public void onSuccess(QBUser result, Bundle params) {
                loginToChat(result);
            }

            @Override
            public void onError(QBResponseException e) {
                hideProgressDialog();
                init();
            }
        });
    }

    private void startSignUpNewUser(final QBUser newUser) {
        showProgressDialog(R.string.dlg_creating_new_user);
        requestExecutor.signUpNewUser(newUser, new QBEntityCallback<QBUser>() {
            @Override
            public void onSuccess(QBUser result, Bundle params) {
                loginToChat(result);
            }
            @Override
            public void onError(QBResponseException e) {
                // 422: login already taken
                if (e.getHttpStatusCode() == 422) {
                		// Signs in with the same credentials; passing true makes a successful
                		// sign-in go on to chat login rather than straight to MainActivity.
                		signInCreatedUser(newUser, true);
                } else {
                    hideProgressDialog();
                    Toaster.longToast(R.string.sign_up_error);
                }
            }
        });
    }

    /**
     * The result gets the same fixed password used at sign-in before it is handed to CallService.
     */
    private void loginToChat(QBUser qbUser) {
    	qbUser.setPassword("x6Bt0VDy5");
        userForSave = qbUser;
        startLoginService(qbUser);
    }

    private void startOpponentsActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void saveUserData(QBUser qbUser) {
        SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.getInstance();
        // The tag at list position 0 is stored as the current room name.
        sharedPrefsHelper.save("current_room_name", qbUser.getTags().get(0));
        sharedPrefsHelper.saveQbUser(qbUser);
    }
    
    /**
     * The login is the device id followed by the LOGIN_CHAT_CODE string, so one device maps to one
     * account login.
     */
    private QBUser loginCurrentData() {
    	QBUser qbUser = new QBUser();
    	qbUser.setLogin(getCurrentDeviceId() + getString(R.string.LOGIN_CHAT_CODE));
    	qbUser.setPassword("x6Bt0VDy5");
    	Log.d("XX","XX : " + qbUser.getLogin());
    	return qbUser;
    }

    /**
     * Builds the sign-up user with tags placed at the AppConst index positions. The point tag
     * starts as "P" plus INIT_POINT, the form CashPointActivity parses, and the nation tag is "N"
     * plus the locale's country code.
     */
    private QBUser createQBUserWithCurrentData() {
    	String countryCode = getResources().getConfiguration().locale.getCountry();
    	
    	QBUser qbUser = new QBUser();
        StringifyArrayList<String> userTags = new StringifyArrayList<String>();
    	userTags.add(AppConst.USERTAG_NAME, "robin");
    	userTags.add(AppConst.USERTAG_GENDER, gender);
    	userTags.add(AppConst.USERTAG_ISADS, "true");
    	userTags.add(AppConst.USERTAG_POINT, "P" + AppConst.INIT_POINT);
    	userTags.add(AppConst.USERTAG_NATION, "N" + countryCode);
    	
    	qbUser.setFullName("livetalk");
    	qbUser.setLogin(getCurrentDeviceId() + getString(R.string.LOGIN_CHAT_CODE));
    	qbUser.setPassword("x6Bt0VDy5");
    	qbUser.setTags(userTags);
    	Log.d("XXXXX","XXX + " + qbUser.getLogin());
        return qbUser;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // CallService replies through the pending result made in startLoginService; this branch
        // runs when the returned resultCode equals 1002.
        if (1002 == resultCode) {

            boolean isLoginSuccess = data.getBooleanExtra(
                    "login_result", false);

            String errorMessage = data.getStringExtra(
                    "login_error_message");

            if (isLoginSuccess) {
                saveUserData(userForSave);
                // Passing false sends a successful sign-in on to MainActivity instead of another
                // chat login.
                signInCreatedUser(userForSave, false);
            } else {
            	Log.d("XXX","error : " +errorMessage);
                hideProgressDialog();
                Toaster.longToast(getString(R.string.login_chat_login_error) + errorMessage);
                // A failed chat login shows the error text and closes this screen.
                finish();
            }
        }
    }

    /**
     * Signs the given user in; on success, isTakenUser true continues into chat login and false
     * opens MainActivity. Errors hide the progress dialog and show a sign-up error toast.
     */
    private void signInCreatedUser(final QBUser user, final boolean isTakenUser) {
        requestExecutor.signInUser(user, new QBEntityCallbackImpl<QBUser>() {
            @Override
            public void onSuccess(QBUser result, Bundle params) {
                hideProgressDialog();
                if (isTakenUser) {
                    loginToChat(result);
                } else {
                    startOpponentsActivity();
                }
            }

            @Override
            public void onError(QBResponseException responseException) {
                hideProgressDialog();
                Toaster.longToast(R.string.sign_up_error);
            }
        });
    }

    private void removeAllUserData(final QBUser user) {
        requestExecutor.deleteCurrentUser(user.getId(), new QBEntityCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid, Bundle bundle) {
                UsersUtils.removeUserData(getApplicationContext());
                startSignUpNewUser(createQBUserWithCurrentData());
            }

            @Override
            public void onError(QBResponseException e) {
            	Toaster.longToast(R.string.sign_up_error);
            }
        });
    }

    private void startLoginService(QBUser qbUser) {
        Intent tempIntent = new Intent(this, CallService.class);
        // createPendingResult routes the service's reply to this activity's onActivityResult under
        // request code 1002.
        PendingIntent pendingIntent = createPendingResult(1002, tempIntent, 0);
        CallService.start(this, qbUser, pendingIntent);
    }

    /**
     * The device id comes from the QuickBlox helper; the same value forms the login for both
     * sign-in and sign-up.
     */
    private String getCurrentDeviceId(){
        return Utils.generateDeviceId(this);
    }
    
    /**
     * Hides the intro view and shows the sign-up views.
     */
    private void showSignupLayout() {
        findViewById(R.id.login_view).setVisibility(View.VISIBLE);
        findViewById(R.id.login_background).setVisibility(View.VISIBLE);
        findViewById(R.id.login_intro).setVisibility(View.GONE);
    }
}
