/*
 * Shows a home screen with a greeting chosen by the hour, a university online message, and a
 * student count that switches between daily and monthly tabs. The counts are first read from
 * preferences and shown at once, then refreshed from RetrofitApiRequest.getStudentCount for the
 * current year and month. Each non-empty answer is saved back to preferences. The
 * isDailyCountShown flag is shared between tab clicks and the asynchronous callback, and it
 * decides which count the callback writes into mTvCount. All views are looked up through the host
 * activity in onActivityCreated, so the fragment's layout must already be attached.
 */
package com.lordatra.reachall.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lordatra.reachall.R;
import com.lordatra.reachall.events.LordatraFirebaseAnalyticsManager;
import com.lordatra.reachall.events.EventType;
import com.lordatra.reachall.network.RetrofitApiRequest;
import com.lordatra.reachall.ui.ShareScreen;
import com.lordatra.reachall.utils.PreferenceManager;
import com.lordatra.reachall.utils.Utility;

import java.util.Calendar;

public class HomeFragment extends Fragment implements View.OnClickListener{
    private static String TAG = HomeFragment.class.getSimpleName();
    private HomeViewModel homeViewModel;
    private TextView mTvToday, mTvMonth, mTvInviteFriends, mTvCount, mTvGreetings, mTvOnlineMessage;
    private TextView mViewTodayUnderline, mViewMonthUnderline;
    /**
     * Counts are kept as strings exactly as stored or received. "0" is read as not yet loaded by
     * setDailyStudent and setMonthlyStudent.
     */
    private String mDailyCount="0", mMonthlyCount="0";
    /**
     * True while the daily tab is selected; the network callback reads it to choose which count to
     * redraw.
     */
    private boolean isDailyCountShown = true;
    private ImageView mIvCountIcon;
    private RelativeLayout mRlToday, mRlMonth;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_home,null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getActivity().findViewById finds these views because the fragment's inflated view is
        // part of the activity's hierarchy by this point.
        mTvInviteFriends = getActivity().findViewById(R.id.tv_invite_friends);
        mRlToday = getActivity().findViewById(R.id.rl_today);
        mRlMonth = getActivity().findViewById(R.id.rl_month);
        mViewTodayUnderline = getActivity().findViewById(R.id.view_today_underline);
        mViewMonthUnderline = getActivity().findViewById(R.id.view_month_underline);
        // Hidden at start to match the daily tab, which is the default shown below.
        mViewMonthUnderline.setVisibility(View.INVISIBLE);
        mIvCountIcon = getActivity().findViewById(R.id.iv_count_icon);
        mTvCount = getActivity().findViewById(R.id.tv_count);
        mTvGreetings = getActivity().findViewById(R.id.tv_gm);
        mTvToday = getActivity().findViewById(R.id.tv_today);
        mTvMonth = getActivity().findViewById(R.id.tv_month);
        mTvOnlineMessage = getActivity().findViewById(R.id.tv_online_message);
        mTvOnlineMessage.setText(getString(R.string.student_online_msg , Utility.getUniversityName()));
        mTvInviteFriends.setOnClickListener(this);
        mRlToday.setOnClickListener(this);
        mRlMonth.setOnClickListener(this);

        // Cached counts give an immediate display, with "250" used when nothing has been saved
        // yet.
        mDailyCount = PreferenceManager.getInstance().getString("daily_student", "250");
        mMonthlyCount = PreferenceManager.getInstance().getString("monthly_student", "250");

        mTvCount.setText(mDailyCount);
        isDailyCountShown = true;
        getGreetingsMessage();
        getStudentInfo();
    }

    private void getStudentInfo(){
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so a request made in March sends "2" as the month.
        int month = calendar.get(Calendar.MONTH);

        RetrofitApiRequest.getInstance().getStudentCount(String.valueOf(year), String.valueOf(month), new RetrofitApiRequest.StudentInfoCallback() {
            @Override
            public void onStudentInfoResponse(String today, String monthly) {
                // A null or empty value leaves both the field and the stored preference unchanged.
                if(!TextUtils.isEmpty(today)) {
                    mDailyCount = today;
                    PreferenceManager.getInstance().setString("daily_student", mDailyCount);
                    try {
                        // Only the visible tab is redrawn, with the answer as it is (a "0" from the
                        // server is shown, not fetched again). The other count is saved and shown
                        // when its tab is selected.
                        if(isDailyCountShown) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mTvCount.setText(mDailyCount);
                                }
                            });
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
                if(!TextUtils.isEmpty(monthly)){
                    mMonthlyCount = monthly;
                    PreferenceManager.getInstance().setString("monthly_student",mMonthlyCount);
                    try {
                        if(!isDailyCountShown) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mTvCount.setText(mMonthlyCount);
                                }
                            });
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            }
        });

    }


    /**
     * HOUR_OF_DAY is always 0 to 23, so exactly one branch runs. For example, 15:59 gives
     * afternoon and 16:00 gives evening.
     */
    private void getGreetingsMessage(){
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if(hour >= 0 && hour < 12){
            mTvGreetings.setText("Good morning!");
        }else if(hour >= 12 && hour < 16){
            mTvGreetings.setText("Good afternoon!");
        }else if(hour >= 16 && hour < 24){
            mTvGreetings.setText("Good evening!");
        }
    }

    private void launchShareScreen(){
        Intent intent = new Intent(getContext(), ShareScreen.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // Params are filled only for the two tab cases, and the invite click is not tracked.
        Bundle params = new Bundle();
        switch (view.getId()){
            case R.id.tv_invite_friends:
                launchShareScreen();
                break;
            case R.id.rl_today:
                params.putString("type", "daily_student");
                LordatraFirebaseAnalyticsManager.getInstance().trackEvent(EventType.CLICK, params);
                // Underline, text colours and icon are switched before the count, so the tab looks
                // selected even while a refetch is pending.
                mViewTodayUnderline.setVisibility(View.VISIBLE);
                mViewMonthUnderline.setVisibility(View.INVISIBLE);
                mTvToday.setTextColor(getActivity().getResources().getColor(R.color.day_enable));
                mTvMonth.setTextColor(getActivity().getResources().getColor(R.color.day_disable));
                mIvCountIcon.setImageDrawable(getActivity().getDrawable(R.drawable.ic_student_day));
                setDailyStudent();
                break;
            case R.id.rl_month:
                params.putString("type", "monthly_student");
                LordatraFirebaseAnalyticsManager.getInstance().trackEvent(EventType.CLICK, params);
                mViewTodayUnderline.setVisibility(View.INVISIBLE);
                mViewMonthUnderline.setVisibility(View.VISIBLE);
                mTvToday.setTextColor(getActivity().getResources().getColor(R.color.day_disable));
                mTvMonth.setTextColor(getActivity().getResources().getColor(R.color.day_enable));
                mIvCountIcon.setImageDrawable(getActivity().getDrawable(R.drawable.ic_student_month));
                setMonthlyStudent();
                break;
        }

    }

    private void setDailyStudent(){
        // A "0" count is treated as not loaded. It fetches again instead of showing zero; the
        // answer is then drawn as this tab's count.
        isDailyCountShown = true;
        if(mDailyCount.equalsIgnoreCase("0")){
            getStudentInfo();
        }else {
            mTvCount.setText(mDailyCount);
        }

    }
    private void setMonthlyStudent(){
        // Same rule as the daily count.
        isDailyCountShown = false;
        if(mMonthlyCount.equalsIgnoreCase("0")){
            getStudentInfo();
        }else {
            mTvCount.setText(mMonthlyCount);
        }

    }
}
