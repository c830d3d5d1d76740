/*
 * Builds an actions menu from a server list while the object is constructed. downloadValues
 * fetches the text on the constructing thread, blocking up to the connect timeout. prepare parses
 * it into parallel label and parameter lists, and createItems adds one button per entry. enable
 * shows the menu only if some action was read. Clicking a button hides the menu and passes its
 * label and parameter to the listener. Clicking the outer layout just hides the menu.
 */
package com.selvoro.botv3.talkingangelina;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Actions menu
 */
public class BotActions implements View.OnClickListener {

	public interface OnClickListener {
		void onClick(String actionsText, String actionsParams);
	}

	
	private Context context;
	private LinearLayout linearLayoutMain;
	private LinearLayout linearLayoutContainer;
	/**
	 * Kept in step with actionsParam, so the same index gives an action's label and its parameter.
	 */
	private ArrayList<String> actionsText = new ArrayList<String>();
	private ArrayList<String> actionsParam = new ArrayList<String>();
	private OnClickListener onClickListener;

	public BotActions(LinearLayout linearLayoutMain, LinearLayout linearLayoutContainer) {
		this.linearLayoutMain = linearLayoutMain;
		this.linearLayoutContainer = linearLayoutContainer;
		context = linearLayoutMain.getContext();

		// Tapping the area around the buttons closes the menu.
		linearLayoutMain.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				disable();
			}
		});

		// get values
		if (prepare(downloadValues())) {
			// set layout when are defined values
			createItems();
		}
	}
	
	private void createItems() {
		// margin between items
		int marginDp = (int) (2.0f * context.getResources().getDisplayMetrics().density);
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayoutParams.setMargins(marginDp, marginDp, marginDp, marginDp);
		
		for (int i = 0; i < actionsText.size(); i++) {
			final TextView textView = new TextView(context);
			textView.setLayoutParams(linearLayoutParams);
			textView.setTextAppearance(context, android.R.style.TextAppearance_Small);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(Color.WHITE);
			textView.setBackgroundResource(R.drawable.action);
			textView.setOnClickListener(this);
			textView.setText(actionsText.get(i));
			// The id is the list index that onClick uses to look up the label and the parameter.
			textView.setId(i);
			linearLayoutContainer.addView(textView);
		}
	}
	
	private String downloadValues() {
		// get values from web page
		URL url;
		URLConnection conn;
		InputStream is;
		BufferedInputStream bis;
		ByteArrayBuffer baf;
		
		try {
			url = new URL("http://bot.example/android/bot/v3_bot_actions.pl?appvers=" + URLEncoder.encode(context.getString(R.string.app_version)) + "&userid=" + UserInfo.id);
			conn = url.openConnection();
			conn.setConnectTimeout(3000); // three seconds waiting question								
			conn.setUseCaches(false);
			conn.connect();
			is = conn.getInputStream();
			bis = new BufferedInputStream(is);
			baf = new ByteArrayBuffer(50);
			int current;
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}
			// download process complete
			bis.close();
			is.close();
		} catch (MalformedURLException err) {
			// Any failure gives an empty string, which prepare rejects as JSON, so no actions are
			// read and enable returns false.
			return "";
		} catch (IOException err) {
			return "";
		} catch (Exception err) {
			return "";
		}
		
		return new String(baf.toByteArray());
	}
	
	private boolean prepare(String jSON) {
		JSONObject jSONObject;
		try {
			jSONObject = new JSONObject(jSON);
		} catch (JSONException err) {
			return false;
		}
		
		boolean status = true;
		try {
			JSONObject actions;
			JSONArray itemArrayActions;
			actions = jSONObject.getJSONObject("Actions");
			// Keys must run Action1, Action2 and so on up to the object's size. A gap throws,
			// keeps the entries read so far and makes prepare return false. Each array holds a
			// label, then a parameter.
			for (int i = 0; i < actions.length(); i++) { 				
				itemArrayActions = actions.getJSONArray("Action" + (i+1));
				actionsText.add(itemArrayActions.get(0).toString());
				actionsParam.add(itemArrayActions.get(1).toString());
			}
		} catch (JSONException err) {
			status = false;
		}
		
		// A closing back item with a null parameter is added whenever any action was read, so the
		// lists hold one more entry than the server sent.
		if (actionsText.size() > 0) {
			actionsText.add(context.getString(R.string.all_back));
			actionsParam.add(null);
		}
		
		return status;
	}
	
	public String getParam(int position) {
		return actionsParam.get(position);
	}
	
	public boolean enable() {
		if (actionsText.size() > 0) {
			linearLayoutMain.setVisibility(View.VISIBLE);
			return true;
		}
		return false;
	}
	
	public void disable() {
		linearLayoutMain.setVisibility(View.GONE);
	}
	
	public boolean isShowing() {
		return (linearLayoutMain.getVisibility() == View.VISIBLE);
	}
	
	public void setOnClickListener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	@Override
	public void onClick(View view) {
		disable();
		// For the back item the parameter passed on is null.
		onClickListener.onClick(actionsText.get(view.getId()), actionsParam.get(view.getId()));
	}

}
