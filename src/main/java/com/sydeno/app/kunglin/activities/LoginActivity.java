/*
 * Runs the login screen, which offers two paths: a Kakao SDK login and an ID and password form for
 * this app's own accounts. In the Kakao path, a successful SDK login calls requestMe, and the
 * Kakao user id then goes to CheckUserInfo. A known user is saved through DBManger and sent to
 * MainActivity, and an unknown one goes to JoinMembershipActivity with the Kakao profile as
 * extras. In the form path, LoginTask sends the ID and password through DataGetter and saves the
 * returned univ id on success. Both AsyncTasks hold the activity only through a WeakReference and
 * do nothing once it is gone.
 */
package com.sydeno.app.kunglin.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydeno.app.kunglin.R;
import com.sydeno.app.kunglin.common.Utils;
import com.sydeno.app.kunglin.database.DBManger;
import com.sydeno.app.kunglin.model.LoginInfo;
import com.sydeno.app.kunglin.model.UserInfo;
import com.sydeno.app.kunglin.network.DataGetter;
import com.kakao.sdk.user.UserApiClient;
import com.kakao.sdk.user.model.Account;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends BaseActivity {

    private Context mContext;

    private Button bt_login, btn_kakao, btn_sydeNo;

    private EditText et_id, et_pw;

    private ImageView ib_register;

    private RelativeLayout l_id, l_main, l_pw;
    private ScrollView s_main;

    private TextView tv_tag;

    // 액티비티 조인 요청 코드
    private final int ACTIVITY_JOIN = 11;

    /**
     * Every character must be a letter, a digit, '_' or '-', so "kim_01" matches while "kim.01"
     * and "kim 01" fail.
     */
    private final String ID_PATTERN = "^[A-Za-z0-9_-]+$";  // 영문, 숫자, 특수기호(_),(-)만 입력이 가능합니다.

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        // Order matters here: mContext must be set before any listener uses it, and views must be
        // found before viewListener attaches listeners or setData labels the button.
        initData();
        initLayout();
        viewListener();
        setData();

        // Runs after initLayout because it needs s_main to be assigned.
        checkKeyboardHeight(s_main);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initData() {
        mContext = this;
    }

    private void initLayout() {
        bt_login = findViewById(R.id.bt_login);
        btn_kakao = findViewById(R.id.bt_kakao_login);
        et_id = findViewById(R.id.et_id);
        et_pw = findViewById(R.id.et_pw);
        ib_register = findViewById(R.id.ib_register);
        l_id = findViewById(R.id.l_id);
        l_main = findViewById(R.id.l_main);
        l_pw = findViewById(R.id.l_pw);
        s_main = findViewById(R.id.s_main);
        tv_tag = findViewById(R.id.tv_tag);
    }

    private void viewListener() {
        // 카카오 로그인 버튼을 클릭했을 때 클릭 리스너 등록
        btn_kakao.setOnClickListener(v -> {
            // 카카오톡 설치되어 있으면
            if (UserApiClient.getInstance().isKakaoTalkLoginAvailable(LoginActivity.this)) {
                // 카카오톡으로 로그인
                UserApiClient.getInstance().loginWithKakaoTalk(LoginActivity.this, (oAuthToken, thr)-> {
                    // On failure only a log line is written and the user stays on this screen with
                    // no message.
                    if(thr != null) {
                        Utils.printLogD("chicest", "loginWithKakaoTalk 로그인 실패");
                    } else {
                        Utils.printLogD("chicest", "loginWithKakaoTalk 로그인 성공 정보 요청");
                        requestMe();
                    }
                    // The SDK callback is a Kotlin function type returning Unit, and returning
                    // null from a Java lambda satisfies it.
                    return null;
                });
            }
            // 설치되어있지 않으면
            else {
                // 카카오 계정 로그인
                UserApiClient.getInstance().loginWithKakaoAccount(LoginActivity.this, (oAuthToken, thr)-> {
                    if(thr != null) {
                        Utils.printLogD("chicest", "loginWithKakaoAccount 로그인 실패");
                    } else {
                        Utils.printLogD("chicest", "loginWithKakaoAccount 로그인 성공 정보 요청");
                        requestMe();
                    }
                    return null;
                });
            }
        });

        // 로그인 버튼 누를 시에
        bt_login.setOnClickListener(view -> {
            // 카카오 로그인 버튼이 보여질 때 캠퍼스존 로그인 화면으로 전환
            if(btn_kakao != null && btn_kakao.getVisibility() == View.VISIBLE) {
                // The first tap only reveals the ID and password form, and it hides the Kakao
                // button so that later taps take the submit branch below.
                showSydeNoLogin();
            } else {
                // 입력된 아이디와 비밀번호를 확인한 뒤 서버로 보낸다.
                final String id = (et_id.getText().toString());
                final String pw = (et_pw.getText().toString());
                // Checks run in order (empty ID, empty password, pattern) and stop at the first
                // failure with its own toast.
                if(TextUtils.isEmpty(id)) {
                    Toast.makeText(mContext, R.string.input_id, Toast.LENGTH_SHORT).show();
                    return;
                }
                if(TextUtils.isEmpty(pw)) {
                    Toast.makeText(mContext, R.string.input_pw, Toast.LENGTH_SHORT).show();
                    return;
                }
                // checkIdPattern shows its own toast when the ID fails, so nothing more is done
                // here on false.
                if(checkIdPattern(id)) {
                    (new LoginTask(mContext)).execute(id, pw);
                }
            }
        });

        ib_register.setOnClickListener(v -> goJoinMembership());
    }

    private void setData() {
        // This is the initial label. showSydeNoLogin replaces it once the fields are shown.
        bt_login.setText(getString(R.string.login_blueming));
    }

    private boolean checkIdPattern(String str) {
        // Recompiles ID_PATTERN on each call and uses matches(), so the whole string must fit the
        // pattern, not just a part of it.
        Pattern pattern = Pattern.compile(ID_PATTERN);
        Matcher matcher = pattern.matcher(str);

        if(!matcher.matches()) {
            Toast.makeText(mContext, R.string.login_false, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void showSydeNoLogin() {
        // Shows the tag, both input rows and the register icon together and relabels the button,
        // which switches bt_login from revealing the form to submitting it.
        tv_tag.setVisibility(View.VISIBLE);
        l_id.setVisibility(View.VISIBLE);
        l_pw.setVisibility(View.VISIBLE);
        ib_register.setVisibility(View.VISIBLE);
        btn_kakao.setVisibility(View.GONE);
        bt_login.setText(getString(R.string.login));
    }

    // 사용자의 정보를 요청하는 부분
    private void requestMe() {
        Utils.printLogD("chicest", "requestMe");
        // 사용자의 정보를 가져오기 위한 부분
        UserApiClient.getInstance().me((user, thr) -> {
            if(thr != null) {
                Utils.printLogD("chicest", "사용자 정보 요청 실패 " + thr);
            } else {
                // The Kakao id, email and nickname read here are passed to CheckUserInfo and, for
                // a new user, forwarded to the join screen.
                final Account account = user.getKakaoAccount();
                Utils.printLogD("chicest", "사용자 이름", user.getId());
                Utils.printLogD("chicest", "이메일", account.getEmail());
                Utils.printLogD("chicest", "닉네임", account.getProfile().getNickname());

                // 가져온 사용자 아이디로 등록된 회원인지 요청한다.
                (new CheckUserInfo(mContext, user.getId(), account.getEmail(), account.getProfile().getNickname())).execute();
            }
            return null;
        });
    }

    // 회원 가입 페이지로 이동할 때 카카오 사용자 정보를 전달한다.
    private void goJoin(long userId, String email, String name) {
        Intent intent = new Intent(mContext, JoinMembershipActivity.class);

        // The Kakao id is sent as a decimal string, so 12345L arrives as "12345".
        intent.putExtra("key_kidx", String.valueOf(userId));
        intent.putExtra("key_kname", name);
        intent.putExtra("key_kemail", email);

        // Uses the same request code as goJoinMembership, so onActivityResult handles a finished
        // join the same way on both paths.
        startActivityForResult(intent, ACTIVITY_JOIN);
        overridePendingTransition(R.anim.slide_right_to_left, R.anim.pause_view);
    }

    // 액티비티요청 받아오는 코드 정의 및 필요한 작업 정의
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only ACTIVITY_JOIN is handled. Other request codes fall through to the superclass call
        // below.
        switch (requestCode) {
            case ACTIVITY_JOIN:
                // resultCode 가 RESULT_OK 일때만 메인 화면으로 이동한다.
                if(resultCode == RESULT_OK) {

                    // A successful join skips logging in again here and goes straight to the main
                    // screen, closing this one.
                    Intent intent = new Intent(mContext, MainActivity.class);
                    startActivity(intent);
                    finish();

                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressLint("StaticFieldLeak")
    private static class LoginTask extends AsyncTask<String, Void, LoginInfo> {
        /**
         * Every step reads this reference and checks it for null, so a finished or collected
         * activity causes no network call, toast or navigation.
         */
        private WeakReference<LoginActivity> activityWeakReference;
        /**
         * Set in doInBackground and read in onPostExecute, where it is stored alongside the univ
         * id.
         */
        private String inputUserId;

        private LoginTask(Context context) {
            // The context passed in must be a LoginActivity, or this cast throws.
            activityWeakReference = new WeakReference<>((LoginActivity) context);
        }

        @Override
        protected LoginInfo doInBackground(String... strings) {
            try {
                LoginActivity activity = activityWeakReference.get();

                if(activity != null) {
                    DataGetter dataGetter = new DataGetter();

                    // Arguments arrive in the order given to execute: ID first, then password.
                    inputUserId = strings[0];
                    String userPw = strings[1];

                    // 여기서는 로그인에 입력된 파라미터를 담아서 넘겨주기
                    return dataGetter.getLoginInfo(activity.mContext, inputUserId, userPw);
                }
            } catch (Exception e) {
                // Any exception ends with the null return below, which onPostExecute reports as a
                // network problem.
                e.printStackTrace();
            }
            // Null is returned on any exception or if the activity is gone. onPostExecute then
            // shows the network notice.
            return null;
        }

        @Override
        protected void onPostExecute(LoginInfo loginInfo) {
            LoginActivity activity = activityWeakReference.get();

            if(activity != null) {
                if(loginInfo != null) {
                    if(!TextUtils.isEmpty(loginInfo.getResult())) {
                        // Only the exact string "true" counts as success. Any other non-empty
                        // result shows the ID and password mismatch message.
                        if(loginInfo.getResult().equals("true")) {
                            // 입력된 아이디로 유니브 아이디를 저장
                            new DBManger().insertUserId(activity.mContext, inputUserId, loginInfo.getUnivId());

                            // On success the ID is saved through DBManger first, then the main
                            // screen opens and this activity finishes so Back does not return to
                            // login.
                            Intent intent = new Intent(activity.mContext, MainActivity.class);
                            activity.startActivity(intent);
                            activity.finish();


                        } else {
                            // 회원 정보가 일치하지 않습니다.
                            Toast.makeText(activity.mContext, R.string.confirm_id_pw, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // Reached when doInBackground returned null, whether from an exception or a
                    // missing activity.
                    Toast.makeText(activity.mContext, R.string.check_network_connection, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    // 프로필 정보를 가져왔을때 해당 사용자 아이디로 등록된 회원 정보가 있는지 확인 작업
    @SuppressLint("StaticFieldLeak")
    private static class CheckUserInfo extends AsyncTask<Long, Void, UserInfo> {
        private WeakReference<LoginActivity> activityWeakReference;
        // user 와 관련된 정보들이 있음
        private final long userId;
        /**
         * Email and nickname are not sent to the server; they are only forwarded to goJoin when
         * the user is not yet registered.
         */
        private final String email;
        private final String nickName;

        private CheckUserInfo(Context context, final long userId, final String email, final String nickName) {
            activityWeakReference = new WeakReference<>((LoginActivity) context);
            this.userId = userId;
            this.email = email;
            this.nickName = nickName;
        }

        /**
         * The Kakao id comes from the field set in the constructor, not from the varargs, because
         * execute() is called with no arguments.
         */
        @Override
        protected UserInfo doInBackground(Long... longs) {
            try {
                LoginActivity activity = activityWeakReference.get();

                if(activity != null) {
                    DataGetter dataGetter = new DataGetter();

                    // The long Kakao id is sent as its decimal string form.
                    return dataGetter.getUserInfo(activity.mContext, String.valueOf(userId));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(UserInfo user) {
            LoginActivity activity = activityWeakReference.get();

            if(activity != null) {
                if (user != null) {
                    // For a known user, the user id and uid from the server response are stored
                    // before goMain.
                    if(user.isExist()) {
                        // 등록된 정보면은 -> 로그인 처리
                        (new DBManger()).insertUserId(activity.mContext, user.getUserId(), user.getUid());

                        // 등록된 정보는 이제 => 메인 화면으로 이동
                        activity.goMain();
                    } else {
                        // 미등록된 정보면은 -> 회원가입 페이지로 이동
                        activity.goJoin(userId, email, nickName);
                    }
                }
            }
        }
    }

    // 로그인에 성공했으면 메인 화면으로 간다.
    private void goMain() {
        Intent intent = new Intent(mContext, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void goJoinMembership() {
        // The soft keyboard is hidden before leaving so it does not stay open over the join
        // screen.
        InputMethodManager imm= (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        if (imm != null) {
            imm.hideSoftInputFromWindow(s_main.getWindowToken(), 0);
        }

        // Unlike goJoin, no Kakao extras are attached here, so the join screen opens empty.
        Intent intent = new Intent(mContext, JoinMembershipActivity.class);
        startActivityForResult(intent, ACTIVITY_JOIN);
        overridePendingTransition(R.anim.slide_right_to_left, R.anim.pause_view);
    }

    /**
     * Starts at 0 and is updated by the layout listener after each change it acts on.
     */
    private int previousHeightDifference;
    /**
     * 키보드 높이 체크
     * @param parentLayout 키보드 높이 변화를 감지할 기준 레이아웃
     */
    private void checkKeyboardHeight(final View parentLayout) {
        parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();

                        // r.bottom is the lowest visible pixel of the window, which moves up when
                        // a soft keyboard covers part of the screen.
                        parentLayout.getWindowVisibleDisplayFrame(r);

                        int screenHeight = parentLayout.getRootView().getHeight();
                        // For example, a 1920 root height with r.bottom at 1200 gives 720, while
                        // 1920 with r.bottom at 1920 gives 0.
                        int heightDifference = screenHeight - (r.bottom);

                        // Layout passes that do not change the difference are skipped, so repeated
                        // passes do not scroll again.
                        if (previousHeightDifference == heightDifference) return;

                        // With 720 and a previous value of 0, this branch calls
                        // changeKeyboardHeight(720). If the value then changes to 800 while the
                        // previous is 720, no scroll happens because 720 is not below 200.
                        if (heightDifference > 100) {
                            if(previousHeightDifference < 200) {
                                changeKeyboardHeight(heightDifference);
                            }
                        } else {
                            // At or below 100 the height is passed as 0, which
                            // changeKeyboardHeight ignores. The stored value is still updated
                            // below, so the next larger difference can scroll again.
                            changeKeyboardHeight(0);
                        }

                        previousHeightDifference = heightDifference; // 이전 키보드 상태 저장
                    }
                });
    }

    private void changeKeyboardHeight(int height) {
        // Scrolling to the bottom keeps the lower fields and the login button in view above the
        // keyboard. A height of 0 does nothing.
        if (height > 0) { // 키보드가 켜지는 경우
            s_main.fullScroll(View.FOCUS_DOWN);
        }
    }
}
