/*
 * Sells point packs through the Play Store in-app billing service and adds the bought points to
 * the signed-in chat user's tags. onCreate binds the billing service, sets up IabHelper and wires
 * six buttons. Each button records a product id in id_itemContent and then calls Buy. Buy launches
 * the purchase flow with request code 1001. onActivityResult maps the recorded id to a point
 * count, adds it to the number in the user's point tag and saves the user through requestExecutor.
 * After helper setup, AlreadyPurchaseItems consumes each owned in-app purchase so the same
 * products can be bought again.
 */
package com.hello.hellochat.activities;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.hello.hellochat.R;
import com.hello.hellochat.constant.AppConst;
import com.hello.hellochat.util.IabHelper;
import com.hello.hellochat.util.IabResult;
import com.hello.hellochat.utils.QBEntityCallbackImpl;
import com.quickblox.chat.QBChatService;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.helper.StringifyArrayList;
import com.quickblox.sample.core.utils.Toaster;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class CashPointActivity extends BaseActivity {
	
	/**
	 * Connection used for the billing service bind; onDestroy unbinds with the same object.
	 */
	ServiceConnection mServiceConn;
	/**
	 * Set from the binder when the service connects and cleared on disconnect; Buy and
	 * AlreadyPurchaseItems call through it inside try blocks that print and swallow any exception.
	 */
	IInAppBillingService mService;
	IabHelper mHelper;
	private String userSn;
	/**
	 * Product id of the last tapped button; onActivityResult compares it with the six product ids
	 * to choose how many points to add.
	 */
	public String id_itemContent = null;
	
	@Override
	protected View getSnackbarAnchorView() {
		return findViewById(R.id.cashpoint_view);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cashpoint);
		
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name,
					IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
			}
		};
		
		Intent serviceIntent =
	            new Intent("com.android.vending.billing.InAppBillingService.BIND");
	    serviceIntent.setPackage("com.android.vending");
	    // Binding is asynchronous, so mService is only set once onServiceConnected runs.
	    bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
		String base64EncodedPublicKey = getString(R.string.base64EncodedPublicKey);
		mHelper = new IabHelper(this, base64EncodedPublicKey);
		mHelper.enableDebugLogging(true);
		InappInit(mService, mHelper);
		ActionBar mActionBar = getSupportActionBar();
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
	
		LayoutInflater mInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
		final View actionbar = mInflater.inflate(
				R.layout.store_toolbar, null);
		mActionBar.setCustomView(actionbar);
		((Toolbar) actionbar.getParent()).setContentInsetsAbsolute(0,0);
		
		View.OnClickListener exit_btn = new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		};
		
		// Both exit views close the store with the same listener.
		findViewById(R.id.chatexit_store).setOnClickListener(exit_btn);
		findViewById(R.id.chatexitbtn_store).setOnClickListener(exit_btn);
		
		Button innapp1 = findViewById(R.id.innappbtn_1);
		innapp1.setText(getString(R.string.in_app_product_1));
		
		Button innapp2 = findViewById(R.id.innappbtn_2);
		innapp2.setText(getString(R.string.in_app_product_2));
		
		Button innapp3 = findViewById(R.id.innappbtn_3);
		innapp3.setText(getString(R.string.in_app_product_3));
		
		Button innapp4 = findViewById(R.id.innappbtn_4);
		innapp4.setText(getString(R.string.in_app_product_4));
		
		Button innapp5 = findViewById(R.id.innappbtn_5);
		innapp5.setText(getString(R.string.in_app_product_5));
		
		Button innapp6 = findViewById(R.id.innappbtn_6);
		innapp6.setText(getString(R.string.in_app_product_6));
		
		// Each button stores its product id before starting the purchase, pairing button N with
		// shufflepoint_N and, after a successful purchase, with point_N.
		innapp1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				id_itemContent = getString(R.string.shufflepoint_1);
				Buy(getString(R.string.shufflepoint_1));
			}
		});
		
		innapp2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				id_itemContent = getString(R.string.shufflepoint_2);
				Buy(getString(R.string.shufflepoint_2));
			}
		});
		
		innapp3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				id_itemContent = getString(R.string.shufflepoint_3);
				Buy(getString(R.string.shufflepoint_3));
			}
		});
		
		innapp4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				id_itemContent = getString(R.string.shufflepoint_4);
				Buy(getString(R.string.shufflepoint_4));
			}
		});
		
		innapp5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				id_itemContent = getString(R.string.shufflepoint_5);
				Buy(getString(R.string.shufflepoint_5));
			}
		});
		
		innapp6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				id_itemContent = getString(R.string.shufflepoint_6);
				Buy(getString(R.string.shufflepoint_6));
			}
		});
	}
	
	/**
	 * Stores the service and helper, then starts helper setup; the listener shows an error toast
	 * if setup fails and consumes owned purchases whether setup succeeds or fails.
	 */
	public void InappInit(IInAppBillingService setService ,IabHelper setHelper) {
		mService = setService;
		mHelper = setHelper;
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					Toast.makeText(getApplicationContext(), getString(R.string.buy_error), Toast.LENGTH_SHORT).show();
				}
				AlreadyPurchaseItems();
			}
		});
	}
	
	/**
	 * Queries owned in-app items with billing API version 3 and consumes each one by the
	 * purchaseToken read from its purchase data JSON. Nothing happens unless RESPONSE_CODE is 0,
	 * and any failure, such as malformed JSON, ends the loop and is only printed.
	 */
	public void AlreadyPurchaseItems() {
		try {
			Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
			int response = ownedItems.getInt("RESPONSE_CODE");
			if (response == 0) {
				ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				String [] token = new String[purchaseDataList.size()];
				for (int i = 0 ; i < purchaseDataList.size() ; i++){
					String purchaseData = purchaseDataList.get(i);
					token[i] = new JSONObject(purchaseData).getString("purchaseToken");
					mService.consumePurchase(3, getPackageName(), token[i]);	
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Asks the service for a buy intent for one in-app product; if the bundle holds a
	 * PendingIntent, it is started for result with request code 1001, which onActivityResult
	 * checks for. A missing intent is ignored.
	 */
	public void Buy(String id_item) {
		try {
			Bundle buyintent = mService.getBuyIntent(3, getPackageName(), id_item, "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ") ;
			PendingIntent pendingIntent = buyintent.getParcelable("BUY_INTENT");
			
			if (pendingIntent != null ) {
				startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Skips unbinding when no connection object was created.
		if (mServiceConn != null) {
			unbindService(mServiceConn);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Points are added only for request 1001 with RESULT_OK, and only when mHelper does not
		// handle the result itself.
		if (requestCode == 1001) {
			if (resultCode == RESULT_OK) {
				if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
				// Stays 0 if the stored id matches none of the six products, so the user is then
				// saved with an unchanged total.
				Integer addPoint = 0;
				if (id_itemContent.equals(getString(R.string.shufflepoint_1))) {
					addPoint = Integer.parseInt(getString(R.string.point_1));
				}
				else if (id_itemContent.equals(getString(R.string.shufflepoint_2))) {
					addPoint = Integer.parseInt(getString(R.string.point_2));
				}
				else if (id_itemContent.equals(getString(R.string.shufflepoint_3))) {
					addPoint = Integer.parseInt(getString(R.string.point_3));
				}
				else if (id_itemContent.equals(getString(R.string.shufflepoint_4))) {
					addPoint = Integer.parseInt(getString(R.string.point_4));
				}
				else if (id_itemContent.equals(getString(R.string.shufflepoint_5))) {
					addPoint = Integer.parseInt(getString(R.string.point_5));
				}
				else if (id_itemContent.equals(getString(R.string.shufflepoint_6))) {
					addPoint = Integer.parseInt(getString(R.string.point_6));
				}
				
				QBUser currentUser = QBChatService.getInstance().getUser();
				// The point tag holds "P" followed by a number, and substring(1) drops the prefix.
				// Example: tag "P120" plus a point_2 value of 50 gives 170, written back as
				// "P170".
				Integer point = Integer.parseInt(currentUser.getTags().get(AppConst.USERTAG_POINT).substring(1, currentUser.getTags().get(AppConst.USERTAG_POINT).length()));
				
				point = point + addPoint;
				
				StringifyArrayList<String> userTags = currentUser.getTags();
				userTags.set(AppConst.USERTAG_POINT, "P"+point.toString());
				
				currentUser.setTags(userTags);
				currentUser.setPassword(null);
				
				// On success a toast shows and the store closes; on error only a toast shows and
				// the activity stays open.
				requestExecutor.updateInUser(currentUser, new QBEntityCallbackImpl<QBUser>() {
					@Override
					public void onSuccess(QBUser qbUser, Bundle bundle) {	
						 Toaster.longToast(R.string.put_point); 
						 finish();
					}
					@Override
					public void onError(QBResponseException responseException) {
						 Toaster.longToast(R.string.update_error); 
					}
				});
				}
			}
		}
	}
}
