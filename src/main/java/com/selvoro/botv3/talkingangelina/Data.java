/*
 * Fetches one bot turn in the background and hands it back through a listener. getNewData starts a
 * task that downloads the reply and checks that it is JSON. onPostExecute replaces any failure
 * with a built-in no-connection reply. prepare then resets the object, parses the question,
 * animation names and parallel answer lists, and calls onFinish. The object is reused for each
 * turn, and setOnGetData must be called before the first download completes.
 */
package com.selvoro.botv3.talkingangelina;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bot data
 */
public class Data {

	public interface OnFinishListener {
		void onFinish(Data data);
	}
	
	public static final int ACTION_NONE = 0;
	public static final int ACTION_WEB_BROWSER = 1;
	public static final int ACTION_VIDEO = 2;
	public static final int ACTION_MARKET = 3;
	
	
	private Context context; 
	private String param;
	private String question;
	/**
	 * The four answer lists are parallel, so index i in each one describes answer i.
	 */
	private ArrayList<String> answersText = new ArrayList<String>();
	private ArrayList<Integer> answersAction = new ArrayList<Integer>();
	private ArrayList<String> answersActionValue = new ArrayList<String>();
	private ArrayList<String> answersParam = new ArrayList<String>();
	private String animationTalk = "";
	private String animationWait = "";
	private String animationSpecial = "";
	private OnFinishListener onFinishListener;

	/**
	 * reset gives the getters defined defaults before the first reply arrives.
	 */
	Data(Context context) {
		this.context = context;
		reset();
	}
	
	private void prepare(String jSON) {
		// Clearing first means a field missing from this reply falls back to its default instead
		// of keeping the previous turn's value.
		reset();

		JSONObject jSONObject;
		try {
			jSONObject = new JSONObject(jSON);
		} catch (JSONException err) {
			return;
		}
		
		// Each field is read in its own try, so one missing key leaves the others intact.
		try {
			question = jSONObject.getString("Question");
		} catch (JSONException err) {
		}
		
		try {
			animationTalk = jSONObject.getString("AnimationTalk").equals("") ? "a1" : jSONObject.getString("AnimationTalk");
		} catch (JSONException err) {
		}
		
		try {
			animationWait = jSONObject.getString("AnimationWait").equals("") ? "a0" : jSONObject.getString("AnimationWait");
		} catch (JSONException err) {
		}
		
		try {
			animationSpecial = jSONObject.getString("AnimationSpecial");
		} catch (JSONException err) {
		}
		
		try {
			JSONObject menuAnswers;
			JSONArray itemArrayAnswers;
			menuAnswers = jSONObject.getJSONObject("Answers");
			// Keys run from Answer1 up to the object's size. Each array holds text, an integer
			// action, its value and a parameter. A missing key ends the loop but keeps the answers
			// read so far. The listener is reached only when the reply parsed as JSON.
			for (int i = 0; i < menuAnswers.length(); i++) { 				
				itemArrayAnswers = menuAnswers.getJSONArray("Answer" + (i+1));
				answersText.add(itemArrayAnswers.get(0).toString());
				answersAction.add((Integer) itemArrayAnswers.get(1));
				answersActionValue.add(itemArrayAnswers.get(2).toString());
				answersParam.add(itemArrayAnswers.get(3).toString());
			}
		} catch (JSONException err) {
		}
		
		// return values to main
		onFinishListener.onFinish(this);
	}
	
	private String extraParams() {
		StringBuilder extraParams = new StringBuilder();
		Calendar calendar = Calendar.getInstance();
		// usertime is the year followed by two-digit month, day, hour, minute and second, so a
		// four-digit year gives 14 digits. Month gets +1 because Calendar counts months from 0.
		extraParams.append(
			"&usertime=" + calendar.get(Calendar.YEAR) 
			+ String.format("%02d", (calendar.get(Calendar.MONTH) + 1)) 
			+ String.format("%02d", (calendar.get(Calendar.DATE)))
			+ String.format("%02d", (calendar.get(Calendar.HOUR_OF_DAY))) 
			+ String.format("%02d", (calendar.get(Calendar.MINUTE))) 
			+ String.format("%02d", (calendar.get(Calendar.SECOND)))
		);
		
		boolean widget = false;
		SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
		// userwidget is 1 when a preference named after the simple name of any class in
		// WidgetUpdateService.WIDGETS is true, otherwise 0.
		for (Class<?> widgetClass: WidgetUpdateService.WIDGETS) {
			if (sharedPreferences.getBoolean(widgetClass.getSimpleName(), false)) {
				widget = true;
				break;
			}
		}
		extraParams.append("&userwidget=" + (widget ? 1 : 0));
		
		return extraParams.toString();
	}
	
	public void getNewData(String param) {
		// Kept so the fallback reply can repeat the same request.
		this.param = param;
		new DownloadFileAsync().execute(param);	
	}
	
	private class DownloadFileAsync extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... param) {
			URL url;
			URLConnection conn;
			InputStream is;
			BufferedInputStream bis;
			ByteArrayBuffer baf;
		
			try {
				// param[0] is appended as is after the other query fields, so it must bring its
				// own & separator and encoding.
				url = new URL("http://bot.example/android/bot/v3_gettext.pl?appvers=" + URLEncoder.encode(context.getString(R.string.app_version)) + "&userid=" + UserInfo.id + extraParams() + param[0]);
				conn = url.openConnection();
				conn.setConnectTimeout(5000); // five seconds waiting question								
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
				// an answer that is not JSON, such as an error page, counts as no connection
				new JSONObject(new String(baf.toByteArray()));
			} catch (MalformedURLException err) {
				return "";
			} catch (IOException err) {
				return "";
			} catch (Exception err) {
				return "";
			}
			
			return new String(baf.toByteArray());
		}
    
		@Override
		protected void onPostExecute(String jSON) {
			// The fallback has a single answer with action 0 and the failed request's parameter,
			// so choosing it sends the same request again.
			if (jSON.equals("")) {
				jSON = "{\"Question\": \"" + context.getString(R.string.bot_no_conn) + "\", \"Answers\": {\"Answer1\": [ \"" +
					context.getString(R.string.bot_answer_tryagain) + "\", 0, \"\", \"" + param + "\"]}}";
			}
			
			prepare(jSON);
		}
    
	};
	
	
	private void reset() {
		question = "";
		animationTalk = "a1";
		animationWait = "a0";
		animationSpecial = "";
		answersText.clear();
		answersAction.clear();
		answersActionValue.clear();
		answersParam.clear();
	}
	
	public String getQuestion() {
		return question;
	}
	
	public String getAnimationTalk() {
		return animationTalk;
	}
	
	public String getAnimationWait() {
		return animationWait;
	}
	
	public String getAnimationSpecial() {
		return animationSpecial;
	}
	
	/**
	 * Returns the internal list itself, which the next reply clears and refills in place.
	 */
	public ArrayList<String> getAnswersText() {
		return answersText;
	}
	
	public int getAnswersAction(int item) {
		return answersAction.get(item);
	}
	
	public String getAnswersActionValue(int item) {
		return answersActionValue.get(item);
	}
	
	public String getAnswersParam(int item) {
		// Gives "" when there are no answers instead of indexing an empty list.
		return answersParam.size() == 0 ? "" : answersParam.get(item);
	}
	
	public void setOnGetData(OnFinishListener onFinishListener) {
		this.onFinishListener = onFinishListener;
	}
}
