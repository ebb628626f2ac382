/*
 * Opens one page of the web portal in a WebView, picked by the "dataToDisplay" intent extra, under
 * a custom action bar whose title matches that page. onCreate builds the action bar and hooks a
 * WebViewClient that shows the progress bar while a page loads. It then loads the portal address
 * plus the extra, or, with no network, shows a dialog whose cancel leads back out. onBackPressed
 * steps back through the WebView history before it closes the screen. onResume and onPause keep
 * the shared LyfeBucketUtils.isAppRunning flag in step with whether this screen is in front.
 */
package com.elvolor.lyfebucket.circlemenu;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvolor.lyfebucket.LyfeBucketUtils;
import com.elvolor.lyfebucket.R;
import com.elvolor.lyfebucket.SessionManager;

/**
 * Shows the privacy policy ("dataToDisplay" = "PrivacyPolicy") or the terms of service
 * ("TermsOfService") from the web portal.
 */
public class WebViewActivity extends Activity {

	/**
	 * The page name from the extra is appended as it is, so "TermsOfService" yields this base
	 * followed by "TermsOfService".
	 */
	private static final String PORTAL_URL = "https://www.storage-portal.example/";

	private Activity activity;
	private WebView webView;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);
		// Kept in a field so the anonymous listeners and onBackPressed can reach the activity.
		activity = this;
		SessionManager sessionManager = new SessionManager(activity);

		String dataToDisplay = getIntent().getStringExtra("dataToDisplay");
		// A missing extra falls back to the privacy policy. Any value other than "TermsOfService"
		// is titled "Privacy Policy" below, but it is still appended to the address unchanged.
		if (dataToDisplay == null) {
			dataToDisplay = "PrivacyPolicy";
		}

		ActionBar actionBar = activity.getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		View customView = activity.getLayoutInflater().inflate(
				R.layout.actionbar_myprofile, null);
		TextView textView = (TextView) customView.findViewById(R.id.textviewNoteTitle);
		textView.setText(dataToDisplay.equals("TermsOfService") ? "Terms of Service"
				: "Privacy Policy");
		// The profile action bar layout is reused here, and its update button has no role on this
		// screen.
		customView.findViewById(R.id.btn_update).setVisibility(View.GONE);
		LinearLayout buttonBack = (LinearLayout) customView.findViewById(R.id.btnNoteBack);
		actionBar.setCustomView(customView, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.WRAP_CONTENT));
		actionBar.setDisplayShowCustomEnabled(true);

		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		progressBar = (ProgressBar) findViewById(R.id.progressBarWebView);
		webView = (WebView) findViewById(R.id.webViewContent);
		// The progress bar shows from each page start until that page finishes, including pages
		// reached through links.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
			}
		});

		// With no network nothing is loaded; the dialog is the only content.
		if (sessionManager.isNetworkAvailable()) {
			webView.loadUrl(PORTAL_URL + dataToDisplay);
		} else {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
			alertDialogBuilder.setTitle("Network error!");
			alertDialogBuilder.setMessage("No internet connection!");
			alertDialogBuilder.setCancelable(true).setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// cancel, unlike dismiss, fires the cancel listener below, so OK
							// leaves the screen through onBackPressed. The back key and a touch
							// outside do the same, because the dialog is cancelable.
							dialog.cancel();
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							onBackPressed();
						}
					});
			alertDialogBuilder.create().show();
		}
	}

	@Override
	public void onBackPressed() {
		// Pages visited inside the WebView are undone one at a time. Only when no history is left
		// does the activity close, with the closing animation.
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
			return;
		}
		finish();
		activity.overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
	}

	@Override
	protected void onResume() {
		// Marks the app as in front and clears every posted notification, but only when a
		// notification manager has been stored.
		LyfeBucketUtils.isAppRunning = true;
		if (LyfeBucketUtils.notificationmanager != null) {
			LyfeBucketUtils.notificationmanager.cancelAll();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Cleared whenever this screen leaves the front, so the flag follows the visible screen.
		LyfeBucketUtils.isAppRunning = false;
		super.onPause();
	}
}
