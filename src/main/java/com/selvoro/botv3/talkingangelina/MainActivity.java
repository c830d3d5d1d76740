/*
 * The main screen runs the bot conversation as a loop. Data fetches a step, and its finish
 * listener writes the question into the talk lines, plays the talk animation and fills Answers.
 * Picking an answer or an action item adds its text to the talk and asks Data again with that
 * item's param. onCreate sets every listener before the first getNewData call, so the first reply
 * already has a listener to reach. The lifecycle methods start and stop the animation and the ad,
 * and special screens send a param back through onActivityResult.
 */
package com.selvoro.botv3.talkingangelina;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvoro.marketing.Ad;

/**
 * The bot's screen: the animated character, the conversation's last lines and the answers.
 */
public class MainActivity extends Activity {

	/**
	 * The answer listener reads this field although it is assigned further down in onCreate; that
	 * works because the listener only runs after a click, and by then the field is set.
	 */
	private Data data;
	private Answers answers;
	private BotActions botActions;
	private FrameAnimation frameAnimation;
	private Ad ad;
	/**
	 * Index 2 holds the newest line and index 0 the oldest; addTalk shifts them.
	 */
	private TextView[] textViewTalk = new TextView[3];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// user id and language
		new UserInfo(this);
		Audio.setVolume(this);

		// talk lines, the newest last
		textViewTalk[0] = (TextView) findViewById(R.id.TextViewMainTalk1);
		textViewTalk[1] = (TextView) findViewById(R.id.TextViewMainTalk2);
		textViewTalk[2] = (TextView) findViewById(R.id.TextViewMainTalk3);

		// character
		ImageView imageViewAnimation = (ImageView) findViewById(R.id.ImageViewMainAnimation);
		// play later receives only the number that animationNumber takes out of Data's animation
		// names.
		frameAnimation = new FrameAnimation(imageViewAnimation, "a");
		imageViewAnimation.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// botActions is assigned below, but this listener only reads it when the character
				// is tapped.
				botActions.enable();
			}
		});

		// answers
		answers = new Answers((LinearLayout) findViewById(R.id.LinearLayoutMainAnswers));
		answers.setOnSelectedItem(new Answers.OnSelectedItemListener() {
			public void onSelectedItem(int itemId, String itemValue) {
				// The user's choice goes into the talk before any screen opens, so it sits one
				// line above the bot's reply.
				addTalk(itemValue);
				// When the action matches none of the cases, the switch opens nothing and the
				// answer only asks the bot.
				String actionValue = data.getAnswersActionValue(itemId);
				switch (data.getAnswersAction(itemId)) {
				case Data.ACTION_WEB_BROWSER:
					startActivity(new Intent(MainActivity.this, WebBrowserActivity.class)
							.putExtra(WebBrowserActivity.EXTRA_URL, actionValue));
					break;
				case Data.ACTION_VIDEO:
					startActivity(new Intent(MainActivity.this, VideoActivity.class)
							.putExtra(VideoActivity.EXTRA_URL, actionValue));
					break;
				case Data.ACTION_MARKET:
					// the market link needs a store app; without one the bot just goes on
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(actionValue)));
					} catch (ActivityNotFoundException err) {
					}
					break;
				}
				// Every answer asks the bot, including one that has just started a screen, so the
				// next step is ready when the user comes back.
				data.getNewData(data.getAnswersParam(itemId));
			}
		});

		// actions menu
		botActions = new BotActions((LinearLayout) findViewById(R.id.LinearLayoutMainBot),
				(LinearLayout) findViewById(R.id.LinearLayoutMainBotActions));
		botActions.setOnClickListener(new BotActions.OnClickListener() {
			public void onClick(String actionsText, String actionsParams) {
				// the "Back" item has no param and only closes the menu
				if (actionsParams != null) {
					addTalk(actionsText);
					data.getNewData(actionsParams);
				}
			}
		});

		// ad
		ad = new Ad(this, (LinearLayout) findViewById(R.id.LinearLayoutMainAd));

		// bot
		data = new Data(this);
		data.setOnGetData(new Data.OnFinishListener() {
			public void onFinish(Data data) {
				addTalk(data.getQuestion());
				// Turns the animation name into a frame number; for example, "a12" gives 12.
				frameAnimation.play(animationNumber(data.getAnimationTalk()));
				answers.setValues(data.getAnswersText());
				// An empty name means no special screen. Otherwise the name becomes a class name,
				// for example "s1" gives the package plus ".s1Activity", which is started for a
				// result with request code 0.
				if (!data.getAnimationSpecial().equals("")) {
					startActivityForResult(new Intent().setClassName(MainActivity.this,
							getPackageName() + "." + data.getAnimationSpecial() + "Activity"), 0);
				}
			}
		});
		String param = getIntent().getStringExtra("Param");
		// A launch with no "Param" extra sends "" and gets the first question.
		data.getNewData(param == null ? "" : param);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Repeated here so that a volume chosen in PreferencesActivity takes effect when this
		// screen comes back.
		Audio.setVolume(this);
		frameAnimation.play(animationNumber(data.getAnimationWait()));
		ad.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onResume restarts the animation and the ad that are stopped here.
		frameAnimation.stop();
		ad.stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ad.destroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// the special screens answer with the param to ask the bot with
		if (resultCode == RESULT_OK) {
			// requestCode is not checked, since 0 is the only one used. A result that is not
			// RESULT_OK leaves the bot where it was.
			data.getNewData(intent.getStringExtra("Param"));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean value = false;
		// Back closes the actions menu first.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && botActions.isShowing()) {
			botActions.disable();
			// Consuming the key keeps Back from finishing the activity while the menu is open.
			value = true;
		} else {
			value = super.onKeyDown(keyCode, event);
		}
		return value;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only MenuOptions is handled here; every other item goes to super.
		if (item.getItemId() == R.id.MenuOptions) {
			startActivity(new Intent(this, PreferencesActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shifts the talk lines up and shows the text as the newest.
	 */
	private void addTalk(String text) {
		// For example, lines "A", "B", "C" plus "D" become "B", "C", "D", and the oldest line is
		// dropped.
		textViewTalk[0].setText(textViewTalk[1].getText());
		textViewTalk[1].setText(textViewTalk[2].getText());
		textViewTalk[2].setText(text);
	}

	/**
	 * Keeps only the digits of the animation name, e.g. "a12" gives 12.
	 */
	private static int animationNumber(String animation) {
		// All digits are joined wherever they stand, so "a1b2" gives 12. A name with no digit
		// leaves "", and Integer.valueOf then throws NumberFormatException.
		return Integer.valueOf(animation.replaceAll("\\D", ""));
	}

}
