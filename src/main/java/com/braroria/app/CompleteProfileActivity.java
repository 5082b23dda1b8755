/*
 * Walks the user through three profile pages (gender, age, budget) inside one activity by swapping
 * the content view to the page at position, then uploads the answers. onCreate inflates every page
 * and indexes the age and budget button ids. exclusiveClick records age and budget as buttons are
 * tapped. next reads gender, checks that the current page has an answer and advances; on the last
 * page it posts sex, age, budget and the optional avatar as a multipart request.
 */
package com.braroria.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.braroria.app.common.activity.BaseActivity;
import com.braroria.app.util.CallApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CompleteProfileActivity extends BaseActivity {

	private ViewPager mPager;
	private LayoutInflater mInflater;
	private ArrayList<View> mPageViews;
	/**
	 * Index into mPageViews of the page on screen; starts from the "position" extra, or 0 if it is
	 * absent.
	 */
	int position;
	protected String nickname = null;
	/**
	 * Maps a group id (R.id.ages, R.id.budgets) to its button ids, which exclusiveClick uses to
	 * uncheck the other buttons in the set.
	 */
	Map<Integer, ArrayList<Integer>> radios = new HashMap<Integer, ArrayList<Integer>>();

	private String sex = null;
	private String age = null;
	private String budget = null;
	private String avatar = null;

	/**
	 * 初始化 ViewPager 的page项
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 注册页面传过来的参数
		Intent intent = getIntent();
		position = intent.getIntExtra("position", 0);
		nickname = intent.getStringExtra("nickname");
		avatar = intent.getStringExtra("avatarPath");

		// 初始化
		mPager = (ViewPager) findViewById(R.id.pager);

		// 将View装进集合中-----mPageViews
		mInflater = LayoutInflater.from(this);
		mPageViews = new ArrayList<View>();
		mPageViews.add(mInflater.inflate(R.layout.layout_choose_gender, null));
		mPageViews.add(mInflater.inflate(R.layout.layout_choose_age, null));
		mPageViews.add(mInflater.inflate(R.layout.layout_choose_budget, null));

		// Only this page is attached, so later findViewById calls find only the buttons of the
		// page being shown.
		setContentView(mPageViews.get(position));

		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		// For example, a display 1920 pixels tall gives a window 1344 pixels high.
		p.height = (int) (d.getHeight() * 0.7); // 高度设置为屏幕的0.7
		getWindow().setAttributes(p); // 设置生效

		ArrayList<Integer> ages = new ArrayList<Integer>();
		ages.add(R.id.age_50s);
		ages.add(R.id.age_60s);
		ages.add(R.id.age_70s);
		ages.add(R.id.age_80s);
		ages.add(R.id.age_90s);
		ages.add(R.id.age_00s);
		radios.put(R.id.ages, ages);

		ArrayList<Integer> budgets = new ArrayList<Integer>();
		budgets.add(R.id.budget_5k);
		budgets.add(R.id.budget_6k);
		budgets.add(R.id.budget_10k);
		budgets.add(R.id.budget_20k);
		budgets.add(R.id.budget_50k);
		radios.put(R.id.budgets, budgets);
	}

	// 将同一组的RadioButton的Checked设置成多选一
	public void exclusiveClick(View v) {

		int myId = v.getId();
		List<Integer> ages = radios.get(R.id.ages);
		List<Integer> budgets = radios.get(R.id.budgets);

		// Unchecks every other button in the clicked button's set, so at most one age and one
		// budget stay checked; a view in neither set skips this.
		if (ages.contains(myId)) {
			for (int id : ages) {
				if (id != myId) {
					((RadioButton) findViewById(id)).setChecked(false);
				}
			}
		}

		else if (budgets.contains(myId)) {
			for (int id : budgets) {
				if (id != myId) {
					((RadioButton) findViewById(id)).setChecked(false);
				}
			}
		}

		// Ages map from "1" for age_50s up to "6" for age_00s, and budgets from "1" for budget_5k
		// up to "5" for budget_50k; tapping budget_10k sets budget to "3".
		switch (myId) {
		case R.id.age_50s:
			age = "1";
			break;
		case R.id.age_60s:
			age = "2";
			break;
		case R.id.age_70s:
			age = "3";
			break;
		case R.id.age_80s:
			age = "4";
			break;
		case R.id.age_90s:
			age = "5";
			break;
		case R.id.age_00s:
			age = "6";
			break;

		case R.id.budget_5k:
			budget = "1";
			break;
		case R.id.budget_6k:
			budget = "2";
			break;
		case R.id.budget_10k:
			budget = "3";
			break;
		case R.id.budget_20k:
			budget = "4";
			break;
		case R.id.budget_50k:
			budget = "5";
			break;
		default:
			break;
		}

	}

	public void next(View view) {
		if (position < mPageViews.size() - 1) {
			switch (position) {
			case 0:
				RadioGroup rg = (RadioGroup) findViewById(R.id.genders);
				// This is -1 when nothing is checked, which falls to default and keeps the user on
				// this page.
				int selected = rg.getCheckedRadioButtonId();

				switch (selected) {

				case R.id.rdo_male:
					sex = "1";
					break;
				case R.id.rdo_female:
					sex = "2";
					break;
				default:
					Toast.makeText(mContext, getString(R.string.select_gender),
							Toast.LENGTH_SHORT).show();
					return;
				}
				break;
			case 1:
				// Only exclusiveClick sets age, so null means no age button has been tapped.
				if (null == age) {
					Toast.makeText(mContext, getString(R.string.select_age),
							Toast.LENGTH_SHORT).show();
					return;
				}
				break;
			default:
				return;
			}
			// The pre-increment advances before showing, so page 0 is followed by the age page.
			setContentView(mPageViews.get(++position));
		} else {
			// 最后一步，提交资料
			if (null == budget) {
				Toast.makeText(mContext, getString(R.string.select_budget),
						Toast.LENGTH_SHORT).show();
			} else {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userid", BraroRia.userId);
				params.put("nickname", nickname == null ? "" : nickname);
				params.put("sex", sex);
				params.put("age", age);
				params.put("budget", budget);

				// With no avatar path passed in, an empty array sends the request without a file.
				String[] avatarFiles = null == avatar ? new String[] {} : new String[] { avatar };

				CallApi.callAPiMultiPart(params, new CallApi.ApiResponseListener() {

							@Override
							public void onSuccess(JSONObject response) {
								// Opens the front page and finishes this activity once the server
								// accepts the profile.
								startActivity(new Intent(mContext, FrontPageActivity.class));
								finish();
							}

							@Override
							public void onFail(JSONObject response) {
								super.onFail(response);
								Toast.makeText(getApplicationContext(),
										"网络连接超时，您可以稍后在设置中上传头像！", Toast.LENGTH_LONG).show();
							}

						}, BraroRia.apiUrl() + "/NewRegister.aspx", avatarFiles);
			}
		}
	}

}
