/*
 * Untitled dialog that shows a bundled HTML page in a WebView and the app's version name in a
 * label, both set up in onCreate.
 */
package com.belmevia.app.android.friendcaller.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.lib.android.friendcaller.util.extra.AppExtra;

public class DialogAbout extends Dialog {

	private WebView _webviewText;

	private TextView _labelVersion;

	public DialogAbout(Context context) {
		super(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, which would otherwise
		// throw.
		getWindow().requestFeature(android.view.Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.view_about, null);
		setContentView(v);
		initChildren();
	}

	private void initChildren() {
		_labelVersion = (TextView)this.findViewById(R.id.view_about_label_version);
		_webviewText = (WebView)this.findViewById(R.id.view_about_text);
		// Loads about.html from the APK's assets folder, not from the network.
		_webviewText.loadUrl("file:///android_asset/about.html");
		_labelVersion.setText(AppExtra.getVersionName(getContext()));
		
		initActionListeners();
	}

	private void initActionListeners() {
		
	}

	private void close() {
		this.dismiss();
	}

}
