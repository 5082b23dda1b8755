/*
 * Hosts a two-page translation screen: the first page shows a grid of phrase categories that each
 * open a list screen, and the second sends typed text to a remote translation service. onCreate
 * may first play a fading splash view and only afterwards calls showMainContent, which inflates
 * the real layout and wires the views, so every view field stays null until then. A translation
 * request saves a history row, stores that row and the source text as view tags, and runs a
 * background task. When the reply arrives, the row is updated only if the result view's tag still
 * matches its source text. The direction is read from the right-hand label's text rather than kept
 * in a field.
 */
package com.braroria.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.braroria.app.common.ViewCache;
import com.braroria.app.common.activity.BaseActivity;
import com.braroria.app.common.view.MultiLineEditText;
import com.braroria.app.entity.BaseEntity;
import com.braroria.app.entity.HistoryTransItem;
import com.braroria.app.util.DBUtils;
import com.braroria.app.util.LocationUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Acts as its own page-change listener for the pager and its own item-click listener for the
 * category grid; initViews registers both.
 */
public class TransLationActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();

		// When check() is false the splash is skipped and the main layout is shown at once.
		if (check()) {
			View ele = getLayoutInflater().inflate(R.layout.activity_translation_spalsh, null);
			setContentView(ele);
			// The fade goes from fully opaque to 0.6 over 1200 ms; the listener is attached right
			// after starting, and its end callback comes on a later frame.
			AlphaAnimation aa = new AlphaAnimation(1.0f, 0.6f);
			aa.setDuration(1200);
			ele.startAnimation(aa);
			aa.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Clearing this static flag makes later calls to check() return false unless
					// it is set again, so the main content replaces the splash only once.
					BraroRia.isNeedSplash = false;
					showMainContent();
				}
			});
		} else {
			showMainContent();
		}

	}

	/** 根据国家判断用户是否需要show splash */
	private boolean check() {

		// A splash is needed only if the flag is set, the locale is neither JAPAN nor JAPANESE,
		// and the stored coordinates lie outside the box of latitude 20.2531 to 45.3328 and
		// longitude 122.5601 to 153.5911. For example, latitude 35.0 with longitude 139.0 is
		// inside, so the result is false. All bounds are strict, so a point exactly on an edge
		// counts as outside.
		Locale mLocale = getResources().getConfiguration().locale;
		return BraroRia.isNeedSplash
				&& !(Locale.JAPAN.equals(mLocale) | Locale.JAPANESE.equals(mLocale))
				&& !(LocationUtil.latitude < 45.3328
						&& LocationUtil.latitude > 20.2531
						&& LocationUtil.longitude < 153.5911 && LocationUtil.longitude > 122.5601);
	}

	/**
	 * Must run before any view field is used: it inflates the main layout, and initViews then
	 * looks up the views in it.
	 */
	private void showMainContent() {
		setContentView(R.layout.activity_translation);
		fixupIconStyle(this, 3);
		initViews();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, but initDBData copies only when the database file is absent.
		initDBData();
	}

	private void initViews() {

		imgHistory = (ImageView) findViewById(R.id.img_trans_online_history);
		tabTitles = new String[] {getString(R.string.txt_translation_app),
				getString(R.string.txt_translation_online) };
		mPager = (ViewPager) findViewById(R.id.pager);
		mPageViews = new ArrayList<View>();
		textView_tansApp = (TextView) findViewById(R.id.textView_trans_app);
		textView_transOnline = (TextView) findViewById(R.id.textView_trans_online);

		mFrame1 = findViewById(R.id.trans_frame_view1);
		mFrame2 = findViewById(R.id.trans_frame_view2);
		mPageViews.add(mFrame1);
		mPageViews.add(mFrame2);

		mPager.setAdapter(new MyPagerAdapter());
		mPager.addOnPageChangeListener(this);
		// Called by hand so the tab colors and the history icon match page 0 before any swipe; it
		// needs the two tab TextViews and imgHistory, which are assigned above.
		this.onPageSelected(0);

		MyGridAdapter gridAdapter = new MyGridAdapter();
		// The grid sits inside the first page's frame, so it is looked up there.
		GridView gridView = (GridView) mFrame1
				.findViewById(R.id.trans_grid_view1);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(this);

		trans_change = (ImageView) findViewById(R.id.trans_change);
		trans_source = (MultiLineEditText) findViewById(R.id.trans_source);
		trans_result = (TextView) findViewById(R.id.trans_result);
		trans_txt_left = (TextView) findViewById(R.id.trans_txt_left);
		trans_txt_right = (TextView) findViewById(R.id.trans_txt_right);

		// Final so the watcher below can reach it; the clear button is visible only while the
		// source has text.
		final ImageView imageView = (ImageView) findViewById(R.id.trans_clear);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				trans_source.setText("");
			}
		});

		trans_source.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() == 0)
					imageView.setVisibility(View.GONE);
				else
					imageView.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		trans_source
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Either the IME Done action or a hardware Enter key-down starts a
						// translation; returning true consumes the event.
						if (actionId == EditorInfo.IME_ACTION_DONE
								|| (event != null
										&& event.getAction() == KeyEvent.ACTION_DOWN && event
										.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
							translate();
							// Any failure here, such as getCurrentFocus returning null, is only
							// logged.
							try {
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(getCurrentFocus()
										.getWindowToken(), 0);
							} catch (Exception e) {
								e.printStackTrace();
							}
							return true;
						}
						return false;
					}
				});
		trans_source.setHint(getString(R.string.trans_online_hint));
	}

	/**
	 * Builds a history row that holds only the source text, in the Chinese field when translating
	 * to Japanese and in the Japanese field otherwise; setIs2Jp(false) is called only in the
	 * second branch, so the first branch uses the entity's default. The row goes into the source
	 * view's tag for onPostExecute, and the raw text goes into the result view's tag for
	 * updateHistory.
	 */
	private void add2Db() {
		HistoryTransItem hti = new HistoryTransItem();
		if (isTran2Jp()) {
			hti.setContent_ch(trans_source.getText().toString());
		} else {
			hti.setContrnt_jp(trans_source.getText().toString());
			hti.setIs2Jp(false);
		}
		DBUtils.insert(HistoryTransItem.class.getSimpleName(), hti);
		trans_source.setTag(hti);
		trans_result.setTag(trans_source.getText().toString());
	}

	public void clickBottomHomeIcon(View v) {
		final TransLationActivity activity = this;
		// A Handler created on the main thread posts to its looper, and a zero delay only queues
		// the launch until the current click finishes.
		Handler handler = new Handler();
		Runnable target = new Runnable() {
			public void run() {
				startActivity(new Intent(activity, FrontPageActivity.class));
				overridePendingTransition(0, 0);
			}
		};
		handler.postDelayed(target, 0L);
	}

	public void clickBottomTopicIcon(View v) {
		final TransLationActivity activity = this;
		Handler handler = new Handler();
		Runnable target = new Runnable() {
			public void run() {
				startActivity(new Intent(activity,
						SelectedTopicsListActivity.class));
				overridePendingTransition(0, 0);
			}
		};
		handler.postDelayed(target, 0L);
	}

	/**
	 * Unlike the other bottom-bar handlers, this one starts the activity directly without posting.
	 */
	public void clickBottomDestinationIcon(View v) {
		Intent intent = new Intent(this, LocalListActivity.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
	}

	public void clickBottomMyPageIcon(View v) {
		final TransLationActivity activity = this;
		Handler handler = new Handler();
		Runnable target = new Runnable() {
			public void run() {
				startActivity(new Intent(activity, MyProfileActivity.class));
				overridePendingTransition(0, 0);
			}
		};
		handler.postDelayed(target, 0L);
	}

	public void clickBottomTranslationIcon(View v) {

	}

	// 翻译App
	public void onTransAppClick(View v) {
		mPager.setCurrentItem(0);
	}

	// 在线翻译
	public void onTransOnlineClick(View v) {
		mPager.setCurrentItem(1);
	}

	private ImageView imgHistory;

	private ArrayList<View> mPageViews;
	private ViewPager mPager;
	private View mFrame1;
	private View mFrame2;
	private String[] tabTitles;

	private TextView textView_tansApp;
	private TextView textView_transOnline;

	private ImageView trans_change;
	private List<BaseEntity> trans_items;
	private TextView trans_source;
	private TextView trans_result;
	private TextView trans_txt_left;
	private TextView trans_txt_right;

	/**
	 * Copies the bundled asset res/trans.dat to DBUtils.DB_TRANSITEM_PATH on a background thread
	 * when DBUtils reports no database; an IOException is only logged, and the next onStart checks
	 * again.
	 */
	public void initDBData() {
		if (!DBUtils.isDBExits()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						DBUtils.copyDataBase2SD(getAssets().open("res/trans.dat"),
								DBUtils.DB_TRANSITEM_PATH);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	@Override
	public void onPageScrollStateChanged(int position) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Page 0 highlights the left tab and hides the keyboard; any other position highlights the
		// right tab.
		if (position == 0) {
			textView_tansApp.setTextColor(Color.parseColor("#ed1c24"));
			textView_tansApp
					.setBackgroundResource(R.drawable.topics_left_focus);
			textView_transOnline.setTextColor(Color.parseColor("#ffffff"));
			textView_transOnline
					.setBackgroundResource(R.drawable.topics_right_blur);
			try {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			textView_transOnline.setTextColor(Color.parseColor("#ed1c24"));
			textView_transOnline
					.setBackgroundResource(R.drawable.topics_right_focus);
			textView_tansApp.setTextColor(Color.parseColor("#ffffff"));
			textView_tansApp.setBackgroundResource(R.drawable.topics_left_blur);
		}

		// The history button is shown only on the online page.
		imgHistory.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);

	}

	/**
	 * Serves the two frames found in the activity layout instead of inflating pages:
	 * instantiateItem hands them back as they are, and isViewFromObject compares by identity
	 * because the page object is the view itself.
	 */
	class MyPagerAdapter extends PagerAdapter {

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			return mPageViews.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles[position];
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mPageViews.get(position));
		}

		@Override
		public int getCount() {
			return mPageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	};

	class MyGridAdapter extends BaseAdapter {

		/**
		 * Icons are matched to the list_trans strings by index, so this array needs at least as
		 * many entries as that string array, or getView throws for the extra positions.
		 */
		private int[] gridIconItems = new int[] { R.drawable.icon_fav,
				R.drawable.icon_jonurey, R.drawable.icon_accommodation,
				R.drawable.icon_dinner, R.drawable.icon_shopping,
				R.drawable.icon_play, R.drawable.icon_bank,
				R.drawable.icon_communication, R.drawable.icon_everyday,
				R.drawable.icon_tools, R.drawable.icon_medical,
				R.drawable.icon_emergency, };
		/**
		 * Loaded when the adapter is built in initViews, after the activity's resources are
		 * available.
		 */
		private String[] gridItems = getResources().getStringArray(
				R.array.list_trans);

		public MyGridAdapter() {
		}

		@Override
		public int getCount() {
			return gridItems.length;
		}

		@Override
		public Object getItem(int position) {
			return gridItems[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when no recycled view is passed in; otherwise the recycled
			// one is refilled.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.translation_grid_item, parent, false);
			}

			ImageView img = ViewCache.get(convertView,
					R.id.image_trans_grid);
			img.setImageResource(gridIconItems[position]);

			TextView txt = ViewCache.get(convertView,
					R.id.txt_trans_grid);
			txt.setText(gridItems[position]);
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Intent i = new Intent(this, TransLationAppListActivity.class);
		// The grid position is passed as the pageNum extra, in the order of the list_trans array.
		i.putExtra("pageNum", position);
		startActivity(i);
	}

	public void showHistory(View v) {
		Intent intent = new Intent(this, TranslationHistoryActivity.class);
		// ResultCode also serves as the request code here.
		startActivityForResult(intent, ResultCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked; a result equal to 15 is expected to carry a
		// HistoryTransItem extra under the class's simple name. The restored row sets the labels
		// to match its direction, so isTran2Jp reflects it again.
		if (resultCode == ResultCode) {
			HistoryTransItem hti = (HistoryTransItem) data
					.getSerializableExtra(HistoryTransItem.class
							.getSimpleName());
			if (hti.is2Jp()) {
				trans_source.setText(hti.getContent_ch());
				trans_result.setText(hti.getContrnt_jp());
				trans_txt_left.setText("中文");
				trans_txt_right.setText("日语");
			} else {
				trans_result.setText(hti.getContent_ch());
				trans_source.setText(hti.getContrnt_jp());
				trans_txt_right.setText("中文");
				trans_txt_left.setText("日语");
			}
		}
	}

	/**
	 * Swaps the two labels; because isTran2Jp reads the right label, this flips the direction of
	 * the next translation and history row, while the texts already in the fields stay as they
	 * are.
	 */
	public void changeTrans(View v) {
		if (isTran2Jp()) {
			trans_txt_right.setText("中文");
			trans_txt_left.setText("日语");
		} else {
			trans_txt_left.setText("中文");
			trans_txt_right.setText("日语");
		}
	}

	private void translate() {
		String s = trans_source.getText().toString();
		if (TextUtils.isEmpty(s)) {
			Toast.makeText(this,
					getResources().getString(R.string.trans_online_hint),
					Toast.LENGTH_LONG).show();
		} else {
			add2Db();
			// Every queued task is cancelled and removed before the new one starts, so the deque
			// holds at most one; a cancelled AsyncTask gets onCancelled instead of onPostExecute,
			// so its reply never reaches the views.
			while (!tasks.isEmpty()) {
				try {
					tasks.poll().cancel(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// push adds at the head, so peek returns this same task.
			tasks.push(new TransTask());
			tasks.peek().execute(s);
		}
	}

	private Deque<TransTask> tasks = new ArrayDeque<TransTask>();

	private boolean isTran2Jp() {
		// True only when the right label reads 日语 after trimming; every direction decision in this
		// class goes through here.
		return "日语".equals(trans_txt_right.getText().toString().trim());
	}

	private class TransTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Clears the old text so the hint shows while waiting.
			trans_result.setText("");
			trans_result.setHint("翻译中");
		}

		@Override
		protected String doInBackground(String... src) {

			String trans;

			try {
				// The direction is read when the task runs, not when it was queued.
				URL url = getTranslationURL(src[0], isTran2Jp());
				// Every double quote is removed from the reply body; for example, a body of "abc"
				// wrapped in quotes becomes abc.
				trans = retrieveResponse(url, "YOUR_CLIENT_ID",
						"YOUR_CLIENT_SECRET")
						.replace("\"", "");
			} catch (Exception e) {
				e.printStackTrace();
				// Every failure becomes this fixed text, which onPostExecute recognizes by
				// equality and shows as a shorter toast.
				trans = "翻译出现错误，请检查网络或重试。";
			}

			return trans;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			trans_result.setText("");
			trans_result.setHint("");
			if ("翻译出现错误，请检查网络或重试。".equals(result)) {
				Toast.makeText(TransLationActivity.this, "翻译出现错误，请重试。",
						Toast.LENGTH_LONG).show();
			} else {
				// The tag is the row that add2Db wrote for this request; the translation fills the
				// other language's field, and updateHistory decides whether to save it.
				HistoryTransItem hti = (HistoryTransItem) trans_source.getTag();
				trans_result.setText(result);
				if (hti.is2Jp()) {
					hti.setContrnt_jp(result);
				} else {
					hti.setContent_ch(result);
				}
				updateHistory(hti);
			}

		}
	}

	public URL getTranslationURL(String source, boolean is2Japanese)
			throws MalformedURLException, UnsupportedEncodingException {
		// Builds &to=<lang>&text=<source>, with both values URL-encoded as UTF-8, and appends it
		// to the base URL returned by BraroRia.translatorUrl. For example, 你好 sent to Japanese
		// gives &to=ja&text=%E4%BD%A0%E5%A5%BD.
		String params = PARAM_TO_LANG
				+ URLEncoder.encode((is2Japanese ? "ja" : "zh-CHS"), ENCODING)
				+ PARAM_TEXT_SINGLE + URLEncoder.encode(source, ENCODING);
		return new URL(
				BraroRia.translatorUrl("https://api.microsofttranslator.com/V2/Ajax.svc/Translate?")
						+ params);
	}

	protected static String PARAM_APP_ID = "appId=";
	protected static String PARAM_TO_LANG = "&to=";
	protected static String PARAM_TEXT_SINGLE = "&text=";

	/**
	 * Both values are cached on the activity across requests; token holds the full Bearer header
	 * value, and an expiration of zero makes the first authenticated request fetch a token.
	 */
	String token = null;
	private long tokenExpiration = 0;

	private String ENCODING = "UTF-8";

	private String retrieveResponse(URL url, String clientId,
			String clientSecret) throws Exception {
		// With both credentials present, a token is fetched only after the cached one expires;
		// with either one null no fetch happens, but a token cached earlier is still sent.
		if (clientId != null && clientSecret != null) {
			// need to do auth flow
			if (System.currentTimeMillis() > tokenExpiration) {
				String tokenJson = getToken(clientId, clientSecret);
				// expires_in is read as a string and parsed, so a non-numeric value throws and
				// fails the translation; for a value of 600 the token counts as expired 599999 ms
				// from now.
				Integer expiresInSec = Integer.parseInt(new JSONObject(tokenJson)
						.getString("expires_in"));
				// expire it just a bit early to be safe
				tokenExpiration = System.currentTimeMillis()
						+ (expiresInSec * 1000 - 1);
				token = "Bearer "
						+ new JSONObject(tokenJson).getString("access_token");
			}
		}
		HttpURLConnection urlConnection = (HttpURLConnection) url
				.openConnection();
		urlConnection.setRequestProperty("Content-Type", "text/plain ; charset="
				+ ENCODING);
		urlConnection.setRequestProperty("Accept-Charset", ENCODING);
		if (token != null)
			urlConnection.setRequestProperty("Authorization", token);
		urlConnection.setRequestMethod("GET");
		urlConnection.setDoOutput(false);
		try {
			// The code is read before the body; for codes of 400 and above
			// HttpURLConnection.getInputStream throws an IOException, which surfaces before the
			// comparison below.
			int responseCode = urlConnection.getResponseCode();
			String response = inputStreamToString(urlConnection.getInputStream());
			if (responseCode == HttpURLConnection.HTTP_OK) {
				return response;
			} else {
				throw new Exception("Error from Microsoft Translator API: "
						+ response);
			}
		} finally {
			// disconnect runs whether the request returned or threw.
			if (urlConnection != null)
				urlConnection.disconnect();
		}
	}

	private String getToken(String clientId, String clientSecret)
			throws Exception {
		// Form body for a client-credentials token request; the id and secret are URL-encoded, and
		// the scope is sent as written.
		String params = "grant_type=client_credentials"
				+ "&scope=http://api.microsofttranslator.com" + "&client_id="
				+ URLEncoder.encode(clientId, ENCODING) + "&client_secret="
				+ URLEncoder.encode(clientSecret, ENCODING);
		URL url = new URL(
				BraroRia.translatorUrl("https://datamarket.accesscontrol.windows.net/v2/OAuth2-13"));
		HttpURLConnection urlConnection = (HttpURLConnection) url
				.openConnection();
		urlConnection.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded; charset=" + ENCODING);
		urlConnection.setRequestProperty("Accept-Charset", ENCODING);
		urlConnection.setRequestMethod("POST");
		urlConnection.setDoOutput(true);
		OutputStreamWriter writer = new OutputStreamWriter(
				urlConnection.getOutputStream());
		// The body is written and flushed before getResponseCode, which completes the request.
		writer.write(params);
		writer.flush();
		try {
			int responseCode = urlConnection.getResponseCode();
			String response = inputStreamToString(urlConnection.getInputStream());
			if (responseCode == HttpURLConnection.HTTP_OK) {
				return response;
			} else {
				throw new Exception("Error from Microsoft Translator API: "
						+ response);
			}
		} finally {
			if (urlConnection != null)
				urlConnection.disconnect();
		}
	}

	/**
	 * Reads line by line and joins the lines with no separator, dropping every U+FEFF character; a
	 * null stream yields an empty string, and any read error is rethrown wrapped with its cause.
	 */
	private String inputStreamToString(InputStream inputStream) throws Exception {
		StringBuilder outputBuilder = new StringBuilder();
		if (inputStream != null) {
			try {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(inputStream, ENCODING));
				String string;
				while ((string = reader.readLine()) != null) {
					outputBuilder.append(string.replaceAll("\ufeff", ""));
				}
			} catch (Exception ex) {
				throw new Exception(
						"[microsoft-translator-api] Error reading translation stream.",
						ex);
			}
		}
		return outputBuilder.toString();
	}

	private void updateHistory(HistoryTransItem hti) {
		// the result view's tag holds the source text of the latest request
		String comparison = hti.is2Jp() ? hti.getContent_ch() : hti
				.getContrnt_jp();
		// Compares the row's source text with that tag: if both are abc the row is updated in the
		// database, and otherwise nothing is written.
		if (trans_result.getTag().toString().equals(comparison)) {
			DBUtils.update(HistoryTransItem.class.getSimpleName(), hti);
		}
	}

	/**
	 * Used as both the request code and the expected result code for the history screen, so that
	 * screen must finish with 15 for its selection to be applied.
	 */
	public static final int ResultCode = 15;

}
