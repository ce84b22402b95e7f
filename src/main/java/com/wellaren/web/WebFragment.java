/*
 * Hosts a WebView that shows one module's web content, either loading a URL when the module's Web
 * type is "Link" or rendering its data as HTML under a fixed base URL. onCreate looks up the
 * Module and Web by the ModuleId argument. onViewCreated configures the WebView, its clients,
 * downloads, a JavaScript bridge and cookies, then either loads the content or restores saved
 * state. AppWebViewClient and the options menu share the pageIdle, pendingNavigation and pageError
 * flags to decide which toolbar items show and how refresh behaves. AppWebChromeClient stores the
 * page's file-upload callback, and onActivityResult later answers it with the chosen file.
 */
package com.wellaren.web;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.wellaren.activity.ExoMediaPlayerActivity;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.MediaPlayerActivity;
import com.wellaren.activity.WebActionActivity;
import com.wellaren.activity.WebBrowserActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.common.ErrorLogger;
import com.wellaren.core.ThemeManager;
import com.wellaren.data.Module;
import com.wellaren.data.Web;
import com.wellaren.helper.LocaleHelper;
import com.wellaren.util.FilePathUtil;
import com.wellaren.util.MimeTypeUtil;
import com.korastar.myapp.android.R;

import java.io.File;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

public final class WebFragment extends Fragment {
	private ApplicationContext appContext;
	private WebView webView;
	private ProgressBar progressBar;
	/**
	 * True between onPageFinished and the next onPageStarted; together with pendingNavigation it
	 * decides whether onPrepareOptionsMenu shows refresh or cancel.
	 */
	boolean pageIdle = true;
	/**
	 * Set by shouldOverrideUrlLoading when a link is followed while pageIdle is false. The next
	 * onPageFinished consumes it instead of marking the page idle, so cancel stays visible during
	 * the follow-up load.
	 */
	boolean pendingNavigation = false;
	/**
	 * Set by onReceivedError once the built-in error page is shown; it makes the refresh item load
	 * the module's original content instead of reloading the error page.
	 */
	private boolean pageError;
	/**
	 * Base URL for inline HTML. onPageStarted ignores this exact URL, and links starting with it
	 * are rewritten and opened in WebBrowserActivity.
	 */
	private String baseUrl = "http://wellaren_base";

	private Long moduleId;
	private Module module;
	private Web moduleWeb;

	/**
	 * Upload callbacks from the older openFileChooser overloads and from onShowFileChooser;
	 * onActivityResult answers them for request code 1 and then clears both.
	 */
	private ValueCallback<Uri> filePathCallback;
	private ValueCallback<Uri[]> filePathCallbackLollipop;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the application object to be an ApplicationContext; the data manager,
		// helpers, preferences and theme used throughout all come from it.
		appContext = (ApplicationContext) getActivity().getApplicationContext();
		// Bundle.getLong returns 0 when ModuleId is absent, so both lookups below would then
		// receive 0.
		moduleId = getArguments().getLong("ModuleId");
		moduleWeb = appContext.dataManager.getWeb(moduleId);
		module = appContext.dataManager.getModule(moduleId);
		((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(com.firebase.ui.auth.R.string.app_name);
		// Without this, onCreateOptionsMenu and onPrepareOptionsMenu are not called for this
		// fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// Inflated without a parent; the layout must contain the web_progress bar and the web view
		// that onViewCreated looks up.
		return inflater.inflate(R.layout.web_toolbar, null);
	}

	@Override
	public void onViewCreated(View view, final Bundle savedInstanceState) {
		// Any exception during setup is logged and swallowed, which can leave the fragment with a
		// partly configured view.
		try {
			progressBar = view.findViewById(R.id.web_progress);
			// Scaled 0-100 to match the progress values the chrome client reports.
			progressBar.setMax(100);

			webView = view.findViewById(R.id.web);
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1)
				webView.getSettings().setDomStorageEnabled(true);
			// Form data and passwords are not stored, and scripts may not open windows on their
			// own; zoom, plugins, multiple windows and geolocation are turned off below.
			webView.getSettings().setSaveFormData(false);
			webView.getSettings().setSavePassword(false);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
			// Every request from this view carries the app-wide user agent string.
			webView.getSettings().setUserAgentString(appContext.userAgent);
			webView.getSettings().setSupportZoom(false);
			webView.getSettings().setBuiltInZoomControls(false);
			webView.getSettings().setPluginState(WebSettings.PluginState.OFF);
			webView.getSettings().setSupportMultipleWindows(false);
			webView.getSettings().setLoadWithOverviewMode(false);
			webView.getSettings().setGeolocationEnabled(false);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				webView.getSettings().setDisplayZoomControls(false);

			webView.getSettings().setUseWideViewPort(false);

			webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

			webView.setWebChromeClient(new AppWebChromeClient((AppCompatActivity) getActivity()));
			
			webView.setWebViewClient(new AppWebViewClient());

			webView.setFocusableInTouchMode(true);
			webView.setFocusable(true);
			webView.setHorizontalScrollBarEnabled(false);
			// Requests focus on touch down and up so the WebView can take keyboard input.
			// Returning false lets the WebView still handle the event itself.
			View.OnTouchListener touchListener = new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
						if (!view.hasFocus()) {
							view.requestFocus();
						}
						break;
					default:
						break;
					}
					return false;
				}
			};
			webView.setOnTouchListener(touchListener);


			// Downloads the page triggers itself. Before Gingerbread the URL is handed to a
			// viewing activity; otherwise DownloadManager is used, gated by the b_2.a call on
			// WRITE_EXTERNAL_STORAGE.
			webView.setDownloadListener(new DownloadListener() {
				@Override
				public void onDownloadStart(String url, String userAgent,
						String contentDisposition, String mimetype,
						long contentLength) {
					
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						startActivity(intent);
					}
					else {
						String[] perms = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
						if (pub.devrel.easypermissions.b_2.a(getActivity(), perms)) {
							appContext.downloadHelper.prepareDownloadFolder();
							DownloadManager dm = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
							DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
							// The file name comes from downloadHelper using the URL and MIME type;
							// it is reused as the destination, the notification title and the
							// toast text.
							String FileName = appContext.downloadHelper.getFileName(null, url, mimetype);
							request.setDestinationUri(appContext.downloadHelper.getDownloadUri(FileName));
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
							else request.setShowRunningNotification(true);
							// With the Wi-Fi-only preference the download may run only on Wi-Fi,
							// otherwise on Wi-Fi or mobile, and in both cases never while roaming.
							if (appContext.preferences.isDownloadWifiOnly())
								request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
							else request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
							request.setAllowedOverRoaming(false);
							request.setTitle(FileName);
							request.setDescription(url);
							request.setMimeType(mimetype);
							dm.enqueue(request);
							Toast.makeText(appContext, getString(R.string.downloading)+": "+FileName, Toast.LENGTH_LONG).show();
						}else{
							// Called with request code 123 when the check fails; nothing is
							// enqueued on this path.
							pub.devrel.easypermissions.b_2.a(getActivity(), 123, perms);
						}
					}
					
				}
			});
			
			// Add JS Interface
			webView.addJavascriptInterface(new JavaScriptBridge(getActivity()), "WellaRen");

			// Accept third-party cookies on Lollipop and above
			try {
				// CookieSyncManager must exist before getInstance().sync() below. A failure here
				// is logged without stopping the rest of the setup.
				CookieSyncManager.createInstance(getActivity());
				CookieManager cookieManager = CookieManager.getInstance();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					cookieManager.setAcceptThirdPartyCookies(webView, true);
				}
				CookieSyncManager.getInstance().sync();
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}

			// Restored state takes priority over the module content. pageError keeps its default
			// of false in that case.
			if (savedInstanceState != null) {
				webView.restoreState(savedInstanceState);
			} else {
				// "Link" modules load their data as a URL with an Accept-Language header from
				// LocaleHelper; any other type renders the data as UTF-8 HTML under baseUrl.
				// onOptionsItemSelected and loadContent repeat this same branch.
				if (moduleWeb.getType().equals("Link")) {
					Map<String, String> extraHeaders = new HashMap<String, String>();
					extraHeaders.put("Accept-Language", LocaleHelper.getAcceptLanguage(appContext));
					webView.loadUrl(moduleWeb.getData(), extraHeaders);
				} else {
					webView.loadDataWithBaseURL(baseUrl, moduleWeb.getData(), "text/html", "UTF-8", "");
				}
				pageError = false;
			}

			// Reached only if setup did not throw, and it runs for restored state as well.
			appContext.moduleTracker.trackModule(module.getGuid());
		}
		catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Guarded because webView is assigned only in onViewCreated.
		if (webView != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				webView.onPause();
			else {
				// Before Honeycomb, onPause is invoked by reflection; any failure there only
				// prints a stack trace.
				try {
					Class.forName("android.webkit.WebView")
					.getMethod("onPause", (Class[]) null)
					.invoke(webView, (Object[]) null);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onResume() {
		// Clearing lastUrl lets shouldOverrideUrlLoading act again on the URL followed before
		// leaving; otherwise tapping that same link again would be consumed with no action.
		lastUrl = null;
		if (webView != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				webView.onResume();
			else {
				try {
					Class.forName("android.webkit.WebView")
					.getMethod("onResume", (Class[]) null)
					.invoke(webView, (Object[]) null);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// This cast expects the host to be MainActivity, while the other casts in this class
		// expect only AppCompatActivity.
		final ActionBar actionBar = ((MainActivity) getActivity())
				.getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each case calls supportInvalidateOptionsMenu so onPrepareOptionsMenu re-evaluates back,
		// forward and refresh/cancel; the item is still passed to the superclass afterwards.
		switch (item.getItemId()) {
		case R.id.menu_backward:
			webView.goBack();
			getActivity().supportInvalidateOptionsMenu();
			break;
		case R.id.menu_refresh:
			// After an error the WebView holds the inline error page, so the module's original
			// content is loaded instead and the flag is cleared.
			if (pageError) {
				if (moduleWeb.getType().equals("Link")) {
					Map<String, String> extraHeaders = new HashMap<String, String>();
					extraHeaders.put("Accept-Language", LocaleHelper.getAcceptLanguage(appContext));
					webView.loadUrl(moduleWeb.getData(), extraHeaders);
				} else {
					webView.loadDataWithBaseURL(baseUrl, moduleWeb.getData(), "text/html", "UTF-8", "");
				}
				pageError = false;
			}
			else {
				// Without an error, Link modules reload the current page, while HTML modules are
				// re-rendered from their stored data.
				if (moduleWeb.getType().equals("Link")) {
					webView.reload();
				} else {
					webView.loadDataWithBaseURL(baseUrl, moduleWeb.getData(), "text/html", "UTF-8", "");
				}
			}

			getActivity().supportInvalidateOptionsMenu();
			break;
		case R.id.menu_forward:
			webView.goForward();
			getActivity().supportInvalidateOptionsMenu();
			break;
		case R.id.menu_cancel:
			webView.stopLoading();
			getActivity().supportInvalidateOptionsMenu();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.web_fragment_option_menu, menu);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Back and forward follow the WebView history, and both stay hidden while webView is null.
		boolean back = (webView != null && webView.canGoBack());
		if (back) {
			menu.findItem(R.id.menu_backward).setVisible(true);
		} else
			menu.findItem(R.id.menu_backward).setVisible(false);

		boolean forward = (webView != null && webView.canGoForward());
		if (forward) {
			menu.findItem(R.id.menu_forward).setVisible(true);
		} else
			menu.findItem(R.id.menu_forward).setVisible(false);

		// Refresh shows only when the page is idle with no pending navigation; otherwise cancel
		// takes its place.
		if (pageIdle && !pendingNavigation) {
			menu.findItem(R.id.menu_cancel).setVisible(false);
			menu.findItem(R.id.menu_refresh).setVisible(true);
		} else {
			menu.findItem(R.id.menu_cancel).setVisible(true);
			menu.findItem(R.id.menu_refresh).setVisible(false);
		}

		MenuItem refresh = menu.findItem(R.id.menu_refresh);
		MenuItem cancel = menu.findItem(R.id.menu_cancel);
		MenuItem forward_action = menu.findItem(R.id.menu_forward);
		MenuItem backward_action = menu.findItem(R.id.menu_backward);

		// The DARK theme gets the white or dark-variant icons, and every other theme gets the
		// black or light-variant icons.
		if (appContext.themeManager.getTheme() == ThemeManager.Theme.DARK) {
			refresh.setIcon(R.drawable.ic_refresh_white_24dp);
			cancel.setIcon(R.drawable.holo_dark_navigation_cancel);
			forward_action.setIcon(R.drawable.holo_dark_navigation_forward);
			backward_action.setIcon(R.drawable.holo_dark_navigation_back);
		}
		else {
			refresh.setIcon(R.drawable.ic_refresh_black_24dp);
			cancel.setIcon(R.drawable.holo_light_navigation_cancel);
			forward_action.setIcon(R.drawable.holo_light_navigation_forward);
			backward_action.setIcon(R.drawable.holo_light_navigation_back);
		}

		// This has the final say on refresh. HTML modules never show it, and Link modules always
		// show it, including during a load when cancel is also visible.
		if (moduleWeb.getType().equals("Link")) {
			refresh.setVisible(true);
		} else
			refresh.setVisible(false);

		super.onPrepareOptionsMenu(menu);
	}

	public final class JavaScriptBridge {
		Context context;

		JavaScriptBridge(Context context) {
			this.context = context;
		}

		@JavascriptInterface
		public void showToast(String message) {
			// Shows a short toast with whatever text the page passes in.
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}

		@JavascriptInterface
		public String getDisplayTheme() {
			// Returns the theme's primary background colour value so the page can match the app.
			return appContext.themeManager.themeSettings.PrimaryBgColor;
		}
	}

	/**
	 * Sends file-chooser requests through startActivityForResult with request code 1, drives the
	 * fragment's progress bar and sets the action bar title from the page title.
	 */
	final class AppWebChromeClient extends WebChromeClient {
		private final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		private ProgressBar loadingView;
		private AppCompatActivity activity;
		private ApplicationContext appContext;
		
		public AppWebChromeClient(final AppCompatActivity activity) {
			this.activity = activity;
			this.appContext = (ApplicationContext)this.activity.getApplicationContext();
		}
		
		/**
		 * Older WebView versions call these by name; they are not overrides, hence the unused
		 * warnings. Each overload stores the single-Uri callback and opens a chooser for any
		 * openable type.
		 */
		@SuppressWarnings("unused")
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {

			filePathCallback = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			// Request code 1 must match the check in onActivityResult.
			startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);

		}

		@SuppressWarnings({ "rawtypes", "unused" })
		public void openFileChooser(ValueCallback uploadMsg, String acceptType) {

			filePathCallback = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);

		}

		@SuppressWarnings("unused")
		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {

			filePathCallback = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
		}
		
		// File upload callback
		@Override
		public boolean onShowFileChooser(WebView webView,
				ValueCallback<Uri[]> filePathCallbackLollipop,
				FileChooserParams fileChooserParams) {

			// Stores the array callback on the fragment. Returning true tells the WebView that the
			// callback will be answered later.
			WebFragment.this.filePathCallbackLollipop = filePathCallbackLollipop;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
			return true;
		}
		
		@Override
		public View getVideoLoadingProgressView() {
			// Created once on first use and then reused for every video load.
			if (loadingView == null) {
				loadingView = new ProgressBar(appContext);
			}

			return loadingView;
		}
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Below 100 the bar shows the value. At 100 it hides and resets to 0, so the next load
			// starts from empty.
			if (newProgress < 100) {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(newProgress);
			} else {
				progressBar.setVisibility(View.GONE);
				progressBar.setProgress(0);
			}
		}

		@Override
		final public void onReceivedTitle(final WebView view, final String title) {
			super.onReceivedTitle(view, title);
			try {
				// Empty titles leave the current title in place; the catch logs any failure
				// reaching the action bar.
				if (!TextUtils.isEmpty(title))
					((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(title);
			}
			catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}
	}

	/**
	 * The last URL handled by shouldOverrideUrlLoading; an identical URL is consumed until
	 * onResume clears it.
	 */
	private String lastUrl;
	final class AppWebViewClient extends WebViewClient {
		
		/**
		 * Reloads the module's own content, as done at start-up. Used for the comment callbacks
		 * and the login and logout URLs handled below.
		 */
		private void loadContent(WebView view) {
			try {
				if (moduleWeb.getType().equals("Link")) {
					Map<String, String> extraHeaders = new HashMap<String, String>();
					extraHeaders.put("Accept-Language", LocaleHelper.getAcceptLanguage(appContext));
					view.loadUrl(moduleWeb.getData(), extraHeaders);
				} else {
					view.loadDataWithBaseURL(baseUrl, moduleWeb.getData(), "text/html", "UTF-8", "");
				}
			}
			catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}
		
		@Override
		public void onPageStarted(final WebView view, final String url, Bitmap b) {
			// Every load start clears pageIdle and refreshes the menu so that cancel shows.
			pageIdle = false;
			if (getActivity() != null)
				getActivity().supportInvalidateOptionsMenu();
			
			if (url.equals(baseUrl)) return;
			if (url.startsWith("http://comment")) {
				loadContent(view);
				return;
			}
			// These login-complete URLs are only passed to the superclass; any other URL ends here
			// with no further action.
			if (url.startsWith("http://disqus.com/_ax/google/complete/") ||
					url.startsWith("http://disqus.com/_ax/facebook/complete/")) {
				super.onPageStarted(view, url, b);
				return;
			}

		}

		@Override
		public void onPageFinished(WebView view, final String url) {
			// Example: a link is tapped during load A, so pending is set. When A finishes, pending
			// clears and pageIdle stays false; when the link's load finishes, pageIdle becomes
			// true and the menu refreshes.
			if (!pendingNavigation) pageIdle = true;
			if (pageIdle && !pendingNavigation) {
				if (getActivity() != null)
					getActivity().supportInvalidateOptionsMenu();
			} else pendingNavigation = false;

			//Disqus
			if (url.startsWith("http://disqus.com/logout")) {
				// Logout clears all cookies, reloads the module content and drops the history, so
				// back cannot return to the logged-in pages.
				CookieManager.getInstance().removeAllCookie();
				loadContent(view);
				webView.clearHistory();
			}
			// After login completes, the module content is reloaded and the history cleared, so
			// the back item does not lead to the login pages.
			if (url.startsWith("http://disqus.com/next/login-success/")
					|| url.startsWith("http://disqus.com/_ax/twitter/complete/")) {
				loadContent(view);
				//Clear history
				webView.clearHistory();
			}
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Shows the error description, flags the error so refresh can handle it, and replaces
			// the page with a built-in not-found page built from localized strings.
			Toast.makeText (appContext, description, Toast.LENGTH_SHORT).show ();
			pageError = true;
			webView.loadDataWithBaseURL(baseUrl,
					"<html><head><meta charset=\"utf-8\"> <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\"> <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"> <title>"+getString(R.string.page_not_found)+"</title> <style type=\"text/css\"> body{padding-top:40px;background-color:#F7F7F7;-webkit-font-smoothing:antialiased;font-style:normal;font-family:sans-serif} .material404{background-color:#757575;box-shadow:0px 4px 6px rgba(187, 187, 187, 1);padding:25px;} .container{width:95%;vertical-align:middle;} div.material404 h1{color:#FFFFFF;font-size:1.75em;} div.material404 p{color:#FFFFFF;font-size:1.4em;} @media only screen and (min-width : 990px) { .container{width:80%;}div.material404 h1{color:#FFFFFF;font-size:3em;}div.material404 p{color:#FFFFFF;font-size:2.0em;} } </style> </head> <body> <center> <div class=\"container\"> <center><div class=\"material404\"><h1>" + getString(R.string.page_not_found) + "</h1> <br /> <p>" + getString(R.string.page_not_found_desc) + "<br></p></div></center> <br /> </div> </center> </body> </html>" ,"text/html", "UTF-8", "");		
		}

		@SuppressWarnings("deprecation")
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String url) {
			// A link followed while a load is still running marks a pending navigation, which is
			// loaded in place further down. pageIdle is cleared by onPageStarted alone, as a link
			// handed to another activity starts no load here.
			if (!pageIdle) pendingNavigation = true;

			//Loading spinner
			if (url.endsWith("simple-loading.html"))
				return true;
			//RSS
			if (url.endsWith("/latest.rss")) {
				// Feed URLs are handed to an external viewer and never load here.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
				return true;
			}
			//Disqus
			if (url.contains("//redirect.disqus.com") ||
					url.startsWith("https://www.facebook.com/sharer.php") ||
					url.startsWith("https://twitter.com/intent/tweet?url=") ||
					url.equals("http://disqus.com/") ||
					url.equals("http://disqus.com/account/") ||
					url.startsWith("http://docs.disqus.com/kb")) {

				if (url.startsWith("//")) {
					String u = "http:" + url;
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(u));
					startActivity(intent);
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				}
				return true;
			}
			
			if (url == null) return false;
			
			// Checked only after the handlers above, so spinner, feed and share links are never
			// recorded in lastUrl.
			if (lastUrl != null && lastUrl.equals(url)) {
				return true;
			}
			
			lastUrl = url;
			
			try {
				if (url != null && url.startsWith("market://")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					return true;
				}
			
				// youtube link
				try {
					// wellaren.youtube:ID becomes vnd.youtube:ID with a VIDEO_ID extra; for
					// example, wellaren.youtube:abc opens vnd.youtube:abc. The bare prefix with no
					// ID falls through.
					if (url.startsWith("wellaren.youtube:")) {
						if (url.startsWith("wellaren.youtube:")
								&& url.length() > "wellaren.youtube:".length()) {
							String id = url.substring("wellaren.youtube:".length());
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id));
							intent.putExtra("VIDEO_ID", id);
							startActivity(intent);
							return true;
						}
					}
				}
				catch (Exception ex) {
					ErrorLogger.log(ex);
				}
			
				// video
				try {
					if (url.startsWith("wellaren.video:")) {
						String videoUrl = url.replace("wellaren.video:", "");
						try {
							Intent intent = new Intent(appContext, ExoMediaPlayerActivity.class);
							intent.putExtra("URL", videoUrl);
							appContext.startActivity(intent);
						}
						catch (Exception ex) {
							ErrorLogger.log(ex);
						}
						return true;
					}
				}
				catch (Exception ex) {
					ErrorLogger.log(ex);
				}



				// audio
				try {
					if (url.startsWith("wellaren.audio:")) {
						String audioUrl = url.replace("wellaren.audio:", "");
						try {
							// The audio URL is passed as both arguments of setMedia and video mode
							// is switched off before MediaPlayerActivity opens.
							appContext.mediaManager.setMedia(audioUrl, audioUrl);
							appContext.mediaManager.setVideo(false);
							Intent intent = new Intent(getActivity(), MediaPlayerActivity.class);
							startActivity(intent);
						}
						catch (Exception ex) {
							ErrorLogger.log(ex);
						}
						return true;
					}
				}
				catch (Exception ex) {
					ErrorLogger.log(ex);
				}


				// wellaren base
				try {
					if (url.startsWith(baseUrl)) {
						Intent intent = new Intent(getActivity(), WebBrowserActivity.class);
						intent.putExtra("URL", url.replace(baseUrl, "http://"));
						getActivity().startActivity(intent);
						return true;
					}
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}

				// Phone
				try {
					if (url.startsWith("wtai://wp/")) {
						if (url.startsWith("wtai://wp/mc;")) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:"
									+ url.substring(13)));
							appContext.startActivity(intent);
							return true;
						}
					}
				} catch (Exception ex) {
					ErrorLogger.log(ex);
					return false;
				}

				// Tel link
				try {
					// tel: links open the dialer with the number filled in, rather than placing
					// the call.
					if (url.startsWith("tel:")) {
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
						startActivity(intent);
						return true;
					}
				} catch (Exception ex) {
					ErrorLogger.log(ex);
					return false;
				}

				// about scheme
				if (url.startsWith("about:")) {
					return false;
				}

				// mailto link
				if (url.startsWith("mailto:")) {
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
					startActivity(intent);
					return true;
				}
			
				// Reached only for URLs that no scheme handler above took. A link followed
				// mid-load stays in this WebView with the Accept-Language header; if that fails,
				// control falls through to the checks below.
				if (pendingNavigation) {
					try {
						Map<String, String> extraHeaders = new HashMap<String, String>();
						extraHeaders.put("Accept-Language", LocaleHelper.getAcceptLanguage(appContext));
						view.loadUrl(url, extraHeaders);
						return true;
					}
					catch (Exception ex) {
						ErrorLogger.log(ex);
					}
				}
			
			
				// http or https
				if (url.startsWith("http://") || url.startsWith("https://")) {
					// The MIME type guessed from the URL picks the route. Video, audio and image
					// open in WebActionActivity, application types other than xhtml are downloaded
					// as in onDownloadStart, and everything else opens in WebBrowserActivity.
					String mimeType = MimeTypeUtil.getMimeType(url);
					if (mimeType != null && 
							(mimeType.contains("video") || mimeType.contains("audio") || mimeType.contains("image"))) {
						Intent intent = new Intent(getActivity(), WebActionActivity.class);
						intent.putExtra("URL", url);
						getActivity().startActivity(intent);
						return true;
					}
					else if (mimeType != null && mimeType.contains("application")
							&& !mimeType.contains("xhtml") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
						String[] perms = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
						if (pub.devrel.easypermissions.b_2.a(getActivity(), perms)) {
							appContext.downloadHelper.prepareDownloadFolder();
							DownloadManager dm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
							DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
							String FileName = appContext.downloadHelper.getFileName(null, url, mimeType);
							request.setDestinationUri(appContext.downloadHelper.getDownloadUri(FileName));
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
							else request.setShowRunningNotification(true);
							if (appContext.preferences.isDownloadWifiOnly())
								request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
							else request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
							request.setAllowedOverRoaming(false);
							request.setTitle(FileName);
							request.setDescription(url);
							request.setMimeType(mimeType);
							dm.enqueue(request);
							Toast.makeText(appContext, getString(R.string.downloading)+": "+FileName, Toast.LENGTH_LONG).show();
						}else{
							pub.devrel.easypermissions.b_2.a(getActivity(), 123, perms);
						}
						// Consumed even when only b_2.a with code 123 ran and nothing was
						// enqueued.
						return true;
					}
				
					Intent intent = new Intent(getActivity(), WebBrowserActivity.class);
					intent.putExtra("URL", url);
					getActivity().startActivity(intent);
					return true;
				}
				else {
					// Other schemes are parsed as intent URIs; a syntax error leaves the URL for
					// the WebView to load.
					Intent intent = null;

					try {
						intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
					} catch (URISyntaxException ex) {
						Log.w("Browser", "Bad URI " + url + ": " + ex.getMessage());
						return false;
					}

					try {
						// When no activity resolves and the intent names a package, a market
						// search for that package opens instead.
						if (appContext.getPackageManager().resolveActivity(intent,0) == null) {
							String packagename = intent.getPackage();
							if (packagename != null) {
								Intent marketIntent = new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("market://search?q=pname:"+ packagename));
								marketIntent.addCategory(Intent.CATEGORY_BROWSABLE);
								appContext.startActivity(marketIntent);
								return true;
							}
						}
					}
					catch (Exception ex) {
						ErrorLogger.log(ex);
						return false;
					}

					// Adding BROWSABLE and clearing the component and selector restricts the
					// intent to activities that accept browsable links, rather than a component
					// the page names.
					if (intent != null) {
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setComponent(null);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
							intent.setSelector(null);
					}

					try {
						// The -1 request code asks for no result. If the call returns false or
						// throws, control falls through to the plain ACTION_VIEW attempt below.
						if (getActivity().startActivityIfNeeded(intent, -1)) {
							return true;
						}
					} catch (ActivityNotFoundException ex) {
						ErrorLogger.log(ex);
					}
				}
			}
			catch (Exception ex) {
				ErrorLogger.log(ex);
			}
			
			// Last attempt for anything not yet consumed; if no activity can view the URL, the
			// WebView loads it itself.
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				getActivity().startActivity(intent);
				return true;
			}
			catch (Exception ex) {
				ErrorLogger.log(ex);
				return false;
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the WebView history so onViewCreated can restore it instead of reloading the
		// module content.
		webView.saveState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 from the choosers is handled; a cancelled or empty result answers
		// null so the pending upload request still completes.
		if (requestCode == 1) {
			if (filePathCallback != null) {
				Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
				if (result != null) {
					String path = FilePathUtil.getPath(getActivity(), result);
					result = Uri.fromFile(new File(path));
					filePathCallback.onReceiveValue(result);
				} else {
					filePathCallback.onReceiveValue(null);
				}
			}
			if (filePathCallbackLollipop != null) {
				Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
				if (result != null) {
					String path = FilePathUtil.getPath(getActivity(), result);
					result = Uri.fromFile(new File(path));
					filePathCallbackLollipop.onReceiveValue(new Uri[] { result });

				} else {
					filePathCallbackLollipop.onReceiveValue(null);
				}
			}
			// Both callbacks are cleared so a later result cannot answer an old request.
			filePathCallback = null;
			filePathCallbackLollipop = null;

		}
	}
}
