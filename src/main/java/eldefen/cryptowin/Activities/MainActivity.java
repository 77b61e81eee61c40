/*
 * Runs one round of a 4×4 memory card game and reports the finished round to a server. onCreate
 * wires sixteen card views, deals eight shuffled gem pairs in GenerateRandom and previews them
 * with ShowAll; then HideAll turns them face down and starts a hint timer. Each tap goes through
 * EventClick, which updates several redundant score records held in static fields. After the
 * eighth pair, FinishLvl checks that all the records agree and starts WinSubmitTask, whose reply
 * updates the stored points and level or schedules a wait alarm. Handlers drive every delayed
 * step, and onDestroy removes all of them.
 */
package eldefen.cryptowin.Activities;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ads.core.AdSize2;
import mediation.BannerAd;
import app.config.AesCipher;
import app.config.AppConfig;
import app.network.ApiClient;
import app.network.ApiEndpoints;
import messages.DialogStrings;
import app.util.AppHelper;

import eldefen.cryptowin.Alarms.OnAlarmReceive;
import eldefen.cryptowin.R;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Activity for a single round; it closes through the next-level button or a session redirect, and
 * the back button is ignored.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Set by the help overlay buttons; it is static, so it keeps its value across instances of
     * this activity.
     */
    private static boolean Pause = false;
    /**
     * Device hardware address read in WinSubmitTask.onPreExecute and sent with the result.
     */
    private static String address;
    RelativeLayout cardLayout11;
    RelativeLayout cardLayout12;
    RelativeLayout cardLayout13;
    RelativeLayout cardLayout14;
    RelativeLayout cardLayout21;
    RelativeLayout cardLayout22;
    RelativeLayout cardLayout23;
    RelativeLayout cardLayout24;
    RelativeLayout cardLayout31;
    RelativeLayout cardLayout32;
    RelativeLayout cardLayout33;
    RelativeLayout cardLayout34;
    RelativeLayout cardLayout41;
    RelativeLayout cardLayout42;
    RelativeLayout cardLayout43;
    RelativeLayout cardLayout44;
    ImageView cardImage11;
    ImageView cardImage12;
    ImageView cardImage13;
    ImageView cardImage14;
    ImageView cardImage21;
    ImageView cardImage22;
    ImageView cardImage23;
    ImageView cardImage24;
    ImageView cardImage31;
    ImageView cardImage32;
    ImageView cardImage33;
    ImageView cardImage34;
    ImageView cardImage41;
    ImageView cardImage42;
    ImageView cardImage43;
    ImageView cardImage44;
    /**
     * Request holder for the result submission; onPreExecute replaces it with a fresh ApiClient
     * and doInBackground adds to that same instance.
     */
    ApiClient conexionBaseDeDatos1 = new ApiClient();
    TextView tvWorld;
    TextView tvWin;
    /**
     * Ten-character random id made once in onCreate and attached to the submission as custom data.
     */
    private String LastGenerateIdCallBack = "";
    /**
     * Redundant score records kept in step by EventClick: for each pair, A and C gain 25, B and D
     * lose 25 and E gains 50. FinishLvl can then check that each one still tracks the same total.
     * They are static and are reset in onCreate.
     */
    private static int scoreA;
    private static int scoreB;
    private static int scoreC;
    private static int scoreD;
    private static int scoreE;
    /**
     * The same total kept as text with a trailing P, for example "75P" after three pairs.
     */
    private static String pointsText;
    /**
     * The same total kept encrypted with AesCipher; each match decrypts it, adds 25 and encrypts
     * it again.
     */
    private static String encryptedPairs;
    boolean ShowHowToPlay = false;
    public Activity activity;
    public Context context;
    ProgressBar progressBarTime;
    TextView tvTotalScore;
    private FirebaseAuth mAuth;
    ImageView ivNextlvl;
    RelativeLayout rlFinishLvl;
    TextView tvFinishLvlComplete;
    TextView tvModalWin;
    TextView tvLvl;
    /**
     * Up to two cards currently face up and waiting to be compared; index 0 is the first tap.
     */
    private List<RelativeLayout> SelectedRl = new ArrayList<RelativeLayout>();
    private List<ImageView> SelectedIv = new ArrayList<ImageView>();
    /**
     * The sixteen card images in shuffled order. Entries i and i+1, for even i, hold the same gem,
     * and the hint runnable relies on that layout.
     */
    private List<ImageView> Positions = new ArrayList<ImageView>();
    private List<Integer> Gems = new ArrayList<Integer>();
    /**
     * Click lock: card listeners set it before calling EventClick. It is released at once, or
     * after a mismatch by RWaitToHide 500 ms later.
     */
    private boolean NEEDWAIT = false;
    /**
     * Pairs found so far; the round ends when this reaches 8.
     */
    private int BumberOfFindPairs = 0;
    int Progress = 100;
    int Calls = 0;
    int VelocityCalls = 20;
    int World = 1;
    AlarmManager alarmManager;
    /**
     * win is the earned points plus the AppPoints resource value; win1 and win2 are the same
     * points plus AppS2 and AppS3. onPostExecute resets all three to the bare resource values.
     */
    private int win = 0;
    private int win1 = 0;
    private int win2 = 0;
    private String advertiser = "";
    RelativeLayout rlLoadingMain;
    RelativeLayout rlQuestion;
    RelativeLayout rlQuestionBig;
    ImageView ivContinue;
    /**
     * Set when FinishLvl starts WinSubmitTask and not cleared anywhere here, so one activity
     * instance submits at most once.
     */
    private boolean executingWin = false;
    Animation in;
    Animation out;
    ValueAnimator animatorSize;
    TextView tvBonus;
    private boolean GameOver=false;
    /**
     * How long ShowAll leaves all cards face up before RHideAll turns them over.
     */
    int ShowForXMiliSeconds = 750;
    /**
     * Help timer state: seconds since the last hint or match, idle seconds needed for a hint,
     * hints given so far, the hint cap, and whether the timer keeps rescheduling itself.
     */
    int HowManySecondWas = 0;
    int SecondsToHelp = 10;
    int NumberOfHelps = 0;
    int MaxNumberOfHelps=3;
    boolean ContinueHelping = true;
    BannerAd CASbannerView;

    Handler HShowHelp = new Handler();
    /**
     * Runs once a second after HideAll starts it. It counts idle seconds, and once ten have passed
     * it outlines the first pair in Positions whose tag is not blank; matched cards have their tag
     * set to "". With MaxNumberOfHelps at 3, hints are given at counts 0, 1 and 2, and the third
     * hint raises the count to 3, which stops the timer. A match resets the idle count, so a hint
     * needs ten ticks with no pair found.
     */
    Runnable RShowHelp = new Runnable() {
        @Override
        public void run() {
            try {
                // Giving a hint resets the idle count, so the next hint needs another full wait;
                // otherwise one more second is counted.
                if (HowManySecondWas >= SecondsToHelp & NumberOfHelps<=MaxNumberOfHelps) {
                    HowManySecondWas = 0;
                    NumberOfHelps++;
                    String im = "";
                    // Steps by two because GenerateRandom put both cards of a pair at i and i+1.
                    for (int i = 0; i < Positions.size() - 1; i += 2) {
                        im = Positions.get(i).getTag().toString();
                        if (im != null & im != "") {
                            RelativeLayout rl1 = (RelativeLayout) Positions.get(i).getParent();
                            RelativeLayout rl2 = (RelativeLayout) Positions.get(i+1).getParent();
                            rl1.setBackgroundResource(R.drawable.card1);
                            rl2.setBackgroundResource(R.drawable.card1);
                            break;
                        }
                    }
                } else {
                    HowManySecondWas++;
                }
                if (NumberOfHelps >= MaxNumberOfHelps) {
                    ContinueHelping = false;
                }
                // Removing before posting keeps at most one pending run of this runnable.
                if (ContinueHelping) {
                    HShowHelp.removeCallbacks(RShowHelp);
                    HShowHelp.postDelayed(RShowHelp, 1000);
                }
            } catch (Exception ex) {
            }
        }
    };

    Handler HHideAll = new Handler();
    Runnable RHideAll = new Runnable() {
        @Override
        public void run() {
            HideAll();
        }
    };

    Handler HUpdateScore = new Handler();
    /**
     * Counts the displayed total up toward the stored value from
     * AppConfig.getSettings().getPort(), stepping faster the farther away it is. For example,
     * shown 1000 and stored 1300 gives a difference of 300, which is in the over-40 band, so the
     * text becomes 1020 and the runnable runs again in 100 ms. Once the values are equal it keeps
     * polling every 500 ms until onDestroy removes it.
     */
    Runnable RUpdateScore = new Runnable() {
        @Override
        public void run() {
            // Parsing relies on the score text being numeric; onCreate set it from the stored
            // value.
            int ActualValue = Integer.parseInt(MainActivity.this.tvTotalScore.getText().toString());
            int NewValue=AppConfig.getSettings().getPort();
            // A shown value of zero or less jumps straight to the stored value.
            if (ActualValue <= 0) {
                MainActivity.this.tvTotalScore.setText("" + NewValue);
            }
            boolean Continue = false;
            if (ActualValue < NewValue) {
                Continue = true;
                int Diff =  NewValue - ActualValue;
                // Step bands are: over 500 by 100, over 40 by 20, over 10 by 3, over 6 by 2,
                // otherwise by 1. Each step is smaller than its band's lower bound, so one step
                // never passes the target.
                if (Diff > 500) {
                    MainActivity.this.tvTotalScore.setText("" + (ActualValue + 100));
                } else if (Diff > 40) {
                    MainActivity.this.tvTotalScore.setText("" + (ActualValue + 20));
                } else if (Diff > 10) {
                    MainActivity.this.tvTotalScore.setText("" + (ActualValue + 3));
                } else if (Diff > 6) {
                    MainActivity.this.tvTotalScore.setText("" + (ActualValue + 2));
                } else {
                    MainActivity.this.tvTotalScore.setText("" + (ActualValue + 1));
                }
                if(ActualValue>NewValue){
                    MainActivity.this.tvTotalScore.setText("" + NewValue);
                }
            }
            if (Continue) {
                HUpdateScore.removeCallbacks(RUpdateScore);
                HUpdateScore.postDelayed(RUpdateScore, 100);
            } else {
                HUpdateScore.removeCallbacks(RUpdateScore);
                HUpdateScore.postDelayed(RUpdateScore, 500);
            }
        }
    };

    Handler HWaitToHide = new Handler();
    /**
     * Runs 500 ms after a mismatch: it turns both cards back, empties the selection and releases
     * the click lock. Until then, taps are dropped by the card listeners.
     */
    Runnable RWaitToHide = new Runnable() {
        @Override
        public void run() {
                SelectedRl.get(0).setBackgroundResource(R.drawable.card);
                SelectedRl.get(1).setBackgroundResource(R.drawable.card);

                SelectedIv.get(0).setVisibility(View.GONE);
                SelectedIv.get(1).setVisibility(View.GONE);

                SelectedRl.clear();
                SelectedIv.clear();

                NEEDWAIT = false;
        }
    };

    /**
     * Builds ten characters, each drawn uniformly from the 62 letters and digits, then stores the
     * result in LastGenerateIdCallBack and returns it.
     */
    private String GenerateLastGenerateIdCallBack() {
        String AllPossibleChars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder sb = new StringBuilder();
        Random RandomGenerator = new Random();
        for (int i = 0; i < 10; i++) {
            sb.append(AllPossibleChars.charAt(RandomGenerator.nextInt(AllPossibleChars.length())));
        }
        LastGenerateIdCallBack = sb.toString();
        return LastGenerateIdCallBack;

    }

    /**
     * Schedules a broadcast to OnAlarmReceive that many seconds from now; for example, a 15-minute
     * wait gives 900 seconds, 900000 ms ahead. Request code 0 with FLAG_UPDATE_CURRENT means a
     * later call replaces the pending alarm rather than adding another.
     */
    private void setupAlarm(int Seconds) {
        Intent intent = new Intent(context, OnAlarmReceive.class);
        long timeWhenAlarmRinging = 0;
        final long now = System.currentTimeMillis();
        long ONE_SECOND = Seconds * 1000;
        try {
            timeWhenAlarmRinging = now + (ONE_SECOND);
            PendingIntent alarmIntent;
            // From API 31 a PendingIntent needs a mutability flag, so FLAG_IMMUTABLE is added
            // there.
            if (Build.VERSION.SDK_INT >= 31) {
                alarmIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                alarmIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            if (Build.VERSION.SDK_INT >= 23) {
                // Wakes up the device in Doze Mode
                alarmManager.setExactAndAllowWhileIdle(
                        AlarmManager.RTC_WAKEUP,
                        timeWhenAlarmRinging,
                        alarmIntent);
            } else {
                // Below API 23 the exact alarm is tried first, and if it throws an inexact alarm
                // is set for the same time instead.
                try {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeWhenAlarmRinging, alarmIntent);
                } catch (Exception ex) {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, timeWhenAlarmRinging, alarmIntent);
                    Log.e("CARDGAME", "Erro Noti 2: " + ex);
                }
            }
        } catch (Exception ex) {
            Log.e("CARDGAME", "Erro Noti: " + ex);
        }
    }

    /**
     * Handles one tap while the click lock is already held. With no card selected, it just turns
     * the tapped card face up. With one card up, tapping that same card again only releases the
     * lock; a different card is turned up and compared by tag, which is the gem drawable id from
     * GenerateRandom. A match locks both cards and adds 25 to every score record, while a mismatch
     * keeps the lock until RWaitToHide turns the cards back.
     */
    public void EventClick(RelativeLayout parent, ImageView child) {
        if (SelectedIv.size() == 0) {
            parent.setBackgroundResource(R.drawable.card_backgraund_border);
            child.setVisibility(View.VISIBLE);

            SelectedIv.add(child);
            SelectedRl.add(parent);

            NEEDWAIT = false;

        } else if (SelectedIv.size() == 1) {
            // Compares view ids so that a second tap on the card already open is not counted as
            // its own pair.
            if (SelectedRl.get(0).getId() != parent.getId()) {
                parent.setBackgroundResource(R.drawable.card_backgraund_border);
                child.setVisibility(View.VISIBLE);

                SelectedIv.add(child);
                SelectedRl.add(parent);

                // Matched cards are made unclickable below, so their blank tag never reaches this
                // int cast.
                if ((int) SelectedIv.get(0).getTag() == (int) SelectedIv.get(1).getTag()) {
                    HowManySecondWas = 0;
                    try {
                        RelativeLayout rl1 = (RelativeLayout) SelectedIv.get(0).getParent();
                        RelativeLayout rl2 = (RelativeLayout) SelectedIv.get(1).getParent();

                        rl1.setBackgroundResource(R.drawable.card_backgraund_border);
                        rl2.setBackgroundResource(R.drawable.card_backgraund_border);
                    } catch (Exception ex) {
                    }
                    // Blank tags mark the pair as found for RShowHelp.
                    SelectedIv.get(0).setTag("");
                    SelectedIv.get(1).setTag("");
                    SelectedRl.get(0).setClickable(false);
                    SelectedRl.get(1).setClickable(false);

                    SelectedRl.clear();
                    SelectedIv.clear();

                    NEEDWAIT = false;
                    int t = 0;

                    try {

                        // All record updates share one try block, so if any step throws, the
                        // remaining updates for this match are skipped.
                        t = Integer.parseInt(AesCipher.decrypt(context, MainActivity.encryptedPairs, R.string.AESKey));
                        t = t + 25;
                        encryptedPairs = AesCipher.encrypt(context, t + "", R.string.AESKey);

                        scoreA = scoreA + 25;
                        scoreB = scoreB - 25;
                        scoreC = scoreC + 25;
                        scoreD = scoreD - 25;
                        scoreE = scoreE + 50;

                        int t2 = 0;
                        t2 = Integer.parseInt(MainActivity.pointsText.replace("P", ""));
                        t2 = t2 + 25;
                        pointsText = t2 + "P";
                        tvBonus.setText(25 + "");

                    } catch (Exception e) {
                    }

                    // Shows points earned this round; scoreA starts at 1, so after two pairs this
                    // shows 50.
                    tvWin.setText(((scoreA - 1) + ""));
                    BumberOfFindPairs++;

                    // After the eighth pair it shows the loading overlay, starts the score
                    // count-up at once, then checks and submits the round.
                    if (BumberOfFindPairs >= 8) {
                        rlLoadingMain.setVisibility(View.VISIBLE);
                        HUpdateScore.removeCallbacks(RUpdateScore);
                        HUpdateScore.postDelayed(RUpdateScore, 1);
                        FinishLvl();
                    }

                } else {
                    HWaitToHide.removeCallbacks(RWaitToHide);
                    HWaitToHide.postDelayed(RWaitToHide, 500);
                }
            } else {
                NEEDWAIT = false;
            }
        } else {
            NEEDWAIT = false;
        }
    }

    /**
     * Checks that all six score records agree before reporting a win. After eight pairs: scoreA-1
     * is 200, scoreB is -200, scoreC is AppDaysFinish plus 200, scoreD is AppDaysStart minus 200,
     * scoreE is 400, pointsText is "200P" and the decrypted count is 200, so every comparison
     * holds. Any disagreement shows the ERR 108 dialog instead, and an exception inside the try
     * shows its text.
     */
    public void FinishLvl() {
        int t2 = 0;
        t2 = Integer.parseInt(MainActivity.pointsText.replace("P", ""));
        try {
            if (scoreA - 1 == scoreB * -1
                    && scoreA - 1 == scoreC - Integer.parseInt(MainActivity.this.getString(R.string.AppDaysFinish))
                    && scoreA - 1 == (scoreD - Integer.parseInt(MainActivity.this.getString(R.string.AppDaysStart))) * -1
                    && scoreA - 1 == scoreE / 2 && scoreA - 1 == t2
                    && scoreA - 1 == Integer.parseInt(AesCipher.decrypt(context, MainActivity.encryptedPairs,
                            R.string.AESKey))) {
                // win carries the earned points offset by the AppPoints value; onPreExecute and
                // onPostExecute subtract that value again to recover the 200.
                win = (scoreA - 1) + Integer.parseInt(MainActivity.this.getString(R.string.AppPoints));
                win1 = (scoreA - 1) + Integer.parseInt(MainActivity.this.getString(R.string.AppS2));
                win2 = (scoreA - 1) + Integer.parseInt(MainActivity.this.getString(R.string.AppS3));
                advertiser = MainActivity.this.getString(R.string.AppID);
                // executingWin keeps a repeated call from starting a second submission.
                if (!executingWin) {
                    executingWin = true;
                    new WinSubmitTask().execute();
                }
            } else {
                AppHelper.showErrorDialog(activity, context, "ERR 108");
            }
        } catch (Exception ex) {
            AppHelper.showMessageDialog(MainActivity.this.context, "ERROR: " + ex);
        }
    }

    /**
     * Deals the board by shuffling both the sixteen positions and the eight gems. Positions 0-1
     * then get the first gem, 2-3 the second and so on, so each gem appears exactly twice at
     * random places. The drawable id is also stored as the view tag for matching. Finally it shows
     * all cards for the preview.
     */
    public void GenerateRandom() {
        List<ImageView> ListGemGenerator = Arrays.asList(cardImage11, cardImage12, cardImage13, cardImage14, cardImage21, cardImage22, cardImage23, cardImage24, cardImage31, cardImage32, cardImage33, cardImage34, cardImage41, cardImage42, cardImage43, cardImage44);
        Positions = new ArrayList<>(ListGemGenerator);
        Collections.shuffle(Positions);

        List<Integer> ListPairGenerator = Arrays.asList(R.drawable.gem1, R.drawable.gem2, R.drawable.gem3, R.drawable.gem4, R.drawable.gem5, R.drawable.gem6, R.drawable.gem7, R.drawable.gem8);
        Gems = new ArrayList<>(ListPairGenerator);
        Collections.shuffle(Gems);

        int index = 0;
        for (int i = 0; i < Positions.size() - 1; i += 2) {
            try {
                Positions.get(i).setImageResource(Gems.get(index));
                Positions.get(i).setTag(Gems.get(index));
                Positions.get(i + 1).setImageResource(Gems.get(index));
                Positions.get(i + 1).setTag(Gems.get(index));
                index++;
            } catch (Exception ex) {
                Log.e("CARDGAME", "Error1: " + i + " " + ex.toString());
            }
        }
        ShowAll();
    }

    /**
     * Turns every card face down and starts the hint timer on the next pass of the message loop.
     */
    public void HideAll() {
        for (int i = 0; i < Positions.size(); i++) {
            RelativeLayout rl = (RelativeLayout) Positions.get(i).getParent();
            rl.setBackgroundResource(R.drawable.card);
            Positions.get(i).setVisibility(View.GONE);
        }
        HShowHelp.removeCallbacks(RShowHelp);
        HShowHelp.postDelayed(RShowHelp, 1);
    }

    /**
     * Shows every card face up and schedules HideAll after ShowForXMiliSeconds, 750 ms.
     */
    public void ShowAll() {
        for (int i = 0; i < Positions.size(); i++) {
            RelativeLayout rl = (RelativeLayout) Positions.get(i).getParent();
            rl.setBackgroundResource(R.drawable.card_backgraund_border);
            Positions.get(i).setVisibility(View.VISIBLE);
        }
        HHideAll.removeCallbacks(RHideAll);
        HHideAll.postDelayed(RHideAll, this.ShowForXMiliSeconds);
    }

    /**
     * Builds the round in this order: screen setup, optional banner, callback id, score text,
     * bonus fade, card views and listeners, dealing, record reset, help overlay and level label.
     * The records are reset after GenerateRandom, which still comes before any tap can be handled,
     * since taps arrive only after onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AppHelper.setStatusBarDefault(this);

        context = this;
        activity = this;
        rlLoadingMain = (RelativeLayout) findViewById(R.id.rlLoadingMain);

        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // The banner is made only when the ad modes from AppConfig include reward or inter. It
        // uses the manager held statically by VideoActivity, and onDestroy repeats the same check
        // before destroying it.
        if (AppConfig.casAdModes.contains("reward") || AppConfig.casAdModes.contains("inter")) {
            CASbannerView = new BannerAd(this, VideoActivity.CASmanager);
            CASbannerView.setAutoloadEnabled(true);
            CASbannerView.setRefreshInterval(30);
            AdSize2 bannerSize=AdSize2.getAdaptiveBanner(context);
            CASbannerView.setSize(bannerSize);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;

            CASbannerView.setLayoutParams(layoutParams);
            addContentView(CASbannerView, layoutParams);
        }

        // Made once per activity, so this round's submission carries this id.
        GenerateLastGenerateIdCallBack();
        mAuth = FirebaseAuth.getInstance();

        tvTotalScore = (TextView) findViewById(R.id.tvTotalScore);
        tvTotalScore.setText("" + AppConfig.getSettings().getPort());

        progressBarTime = (ProgressBar) findViewById(R.id.progressBarTime);

        tvWorld = (TextView) findViewById(R.id.tvWorld);
        tvWin = (TextView) findViewById(R.id.tvWin);
        rlFinishLvl = (RelativeLayout) findViewById(R.id.rlFinishLvl);
        tvModalWin = (TextView) findViewById(R.id.tvModalWin);
        tvFinishLvlComplete = (TextView) findViewById(R.id.tvFinishLvlComplete);

        ivNextlvl = (ImageView) findViewById(R.id.ivNextlvl);
        // The next-level button only closes this activity.
        ivNextlvl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.finish();
            }
        });

        tvBonus = (TextView) findViewById(R.id.tvBonus);
        tvBonus.setVisibility(View.GONE);
        tvBonus.setText("");

        in = new AlphaAnimation(0.0f, 1.0f);
        in.setDuration(300);

        out = new AlphaAnimation(1.0f, 0.0f);
        out.setDuration(300);

        // in fades the bonus text up over 300 ms, and when it ends it starts out, which fades the
        // text away and then clears it.
        in.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                tvBonus.startAnimation(out);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationStart(Animation arg0) {
                tvBonus.setVisibility(View.VISIBLE);
            }

        });

        out.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                tvBonus.setVisibility(View.GONE);
                tvBonus.setText("");
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationStart(Animation arg0) {
            }

        });

        animatorSize = ObjectAnimator.ofFloat(tvBonus, "textSize", 50);
        animatorSize.setDuration(300);

        World = 1;
        tvWorld.setText("World: " + World);

        cardLayout11 = (RelativeLayout) findViewById(R.id.cardLayout11);
        cardLayout12 = (RelativeLayout) findViewById(R.id.cardLayout12);
        cardLayout13 = (RelativeLayout) findViewById(R.id.cardLayout13);
        cardLayout14 = (RelativeLayout) findViewById(R.id.cardLayout14);

        cardLayout21 = (RelativeLayout) findViewById(R.id.cardLayout21);
        cardLayout22 = (RelativeLayout) findViewById(R.id.cardLayout22);
        cardLayout23 = (RelativeLayout) findViewById(R.id.cardLayout23);
        cardLayout24 = (RelativeLayout) findViewById(R.id.cardLayout24);

        cardLayout31 = (RelativeLayout) findViewById(R.id.cardLayout31);
        cardLayout32 = (RelativeLayout) findViewById(R.id.cardLayout32);
        cardLayout33 = (RelativeLayout) findViewById(R.id.cardLayout33);
        cardLayout34 = (RelativeLayout) findViewById(R.id.cardLayout34);

        cardLayout41 = (RelativeLayout) findViewById(R.id.cardLayout41);
        cardLayout42 = (RelativeLayout) findViewById(R.id.cardLayout42);
        cardLayout43 = (RelativeLayout) findViewById(R.id.cardLayout43);
        cardLayout44 = (RelativeLayout) findViewById(R.id.cardLayout44);

        cardImage11 = (ImageView) findViewById(R.id.cardImage11);
        cardImage12 = (ImageView) findViewById(R.id.cardImage12);
        cardImage13 = (ImageView) findViewById(R.id.cardImage13);
        cardImage14 = (ImageView) findViewById(R.id.cardImage14);

        cardImage21 = (ImageView) findViewById(R.id.cardImage21);
        cardImage22 = (ImageView) findViewById(R.id.cardImage22);
        cardImage23 = (ImageView) findViewById(R.id.cardImage23);
        cardImage24 = (ImageView) findViewById(R.id.cardImage24);

        cardImage31 = (ImageView) findViewById(R.id.cardImage31);
        cardImage32 = (ImageView) findViewById(R.id.cardImage32);
        cardImage33 = (ImageView) findViewById(R.id.cardImage33);
        cardImage34 = (ImageView) findViewById(R.id.cardImage34);

        cardImage41 = (ImageView) findViewById(R.id.cardImage41);
        cardImage42 = (ImageView) findViewById(R.id.cardImage42);
        cardImage43 = (ImageView) findViewById(R.id.cardImage43);
        cardImage44 = (ImageView) findViewById(R.id.cardImage44);

        // All cards start face down with their images hidden.
        cardImage11.setVisibility(View.GONE);
        cardImage12.setVisibility(View.GONE);
        cardImage13.setVisibility(View.GONE);
        cardImage14.setVisibility(View.GONE);

        cardImage21.setVisibility(View.GONE);
        cardImage22.setVisibility(View.GONE);
        cardImage23.setVisibility(View.GONE);
        cardImage24.setVisibility(View.GONE);

        cardImage31.setVisibility(View.GONE);
        cardImage32.setVisibility(View.GONE);
        cardImage33.setVisibility(View.GONE);
        cardImage34.setVisibility(View.GONE);

        cardImage41.setVisibility(View.GONE);
        cardImage42.setVisibility(View.GONE);
        cardImage43.setVisibility(View.GONE);
        cardImage44.setVisibility(View.GONE);

        cardLayout11.setBackgroundResource(R.drawable.card);
        cardLayout12.setBackgroundResource(R.drawable.card);
        cardLayout13.setBackgroundResource(R.drawable.card);
        cardLayout14.setBackgroundResource(R.drawable.card);

        cardLayout21.setBackgroundResource(R.drawable.card);
        cardLayout22.setBackgroundResource(R.drawable.card);
        cardLayout23.setBackgroundResource(R.drawable.card);
        cardLayout24.setBackgroundResource(R.drawable.card);

        cardLayout31.setBackgroundResource(R.drawable.card);
        cardLayout32.setBackgroundResource(R.drawable.card);
        cardLayout33.setBackgroundResource(R.drawable.card);
        cardLayout34.setBackgroundResource(R.drawable.card);

        cardLayout41.setBackgroundResource(R.drawable.card);
        cardLayout42.setBackgroundResource(R.drawable.card);
        cardLayout43.setBackgroundResource(R.drawable.card);
        cardLayout44.setBackgroundResource(R.drawable.card);

        // Each card listener takes the click lock before calling EventClick, so taps made while
        // the lock is held are dropped.
        cardLayout11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NEEDWAIT) {
                    NEEDWAIT = true;
                    EventClick(cardLayout11, cardImage11);
                }
            }
        });

        cardLayout12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NEEDWAIT) {
                    NEEDWAIT = true;
                    EventClick(cardLayout12, cardImage12);
                }
            }
        });
        cardLayout13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NEEDWAIT) {
                    NEEDWAIT = true;
                    EventClick(cardLayout13, cardImage13);
                }
            }
        });

        cardLayout14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NEEDWAIT) {
                    NEEDWAIT = true;
                    EventClick(cardLayout14, cardImage14);
                }
            }
        });

        cardLayout21.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NEEDWAIT) {
                    NEEDWAIT = true;
                    EventClick(cardLayout21, cardImage21);
                }
            }
        });

        cardLayout22.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NEEDWAIT) {
                    NEEDWAIT = true;
                    EventClick(cardLayout22, cardImage22);
                }
            }
        });

        cardLayout23.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NEEDWAIT) {
                    NEEDWAIT = true;
                    EventClick(cardLayout23, cardImage23);
                }
            }
        });

        cardLayout24.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NEEDWAIT) {
                    NEEDWAIT = true;
                    EventClick(cardLayout24, cardImage24);
                }
            }
        });

        cardLayout31.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NEEDWAIT) {
                    NEEDWAIT = true;
                    EventClick(cardLayout31, cardImage31);
                }
            }
        });

        cardLayout32.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NEEDWAIT) {
                    NEEDWAIT = true;
                    EventClick(cardLayout32, cardImage32);
                }
            }
        });

        cardLayout33.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NEEDWAIT) {
                    NEEDWAIT = true;
                    EventClick(cardLayout33, cardImage33);
                }
            }
        });

        cardLayout34.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NEEDWAIT) {
                    NEEDWAIT = true;
                    EventClick(cardLayout34, cardImage34);
                }
            }
        });

        cardLayout41.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NEEDWAIT) {
                    NEEDWAIT = true;
                    EventClick(cardLayout41, cardImage41);
                }
            }
        });

        cardLayout42.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NEEDWAIT) {
                    NEEDWAIT = true;
                    EventClick(cardLayout42, cardImage42);
                }
            }
        });

        cardLayout43.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NEEDWAIT) {
                    NEEDWAIT = true;
                    EventClick(cardLayout43, cardImage43);
                }
            }
        });

        cardLayout44.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NEEDWAIT) {
                    NEEDWAIT = true;
                    EventClick(cardLayout44, cardImage44);
                }
            }
        });

        // Deals the cards and starts the 750 ms preview.
        GenerateRandom();

        // Starting values that FinishLvl compares against: scoreA is 1 so that scoreA-1 is an
        // earned total of 0, scoreC and scoreD take the two resource values, and the encrypted
        // count starts at "0".
        try {
            MainActivity.encryptedPairs = AesCipher.encrypt(context, "0", R.string.AESKey);
            MainActivity.scoreA = 1;
            MainActivity.scoreB = 0;
            MainActivity.scoreC = Integer.parseInt(MainActivity.this.getString(R.string.AppDaysFinish));
            MainActivity.scoreD = Integer.parseInt(MainActivity.this.getString(R.string.AppDaysStart));
            MainActivity.scoreE = 0;
            MainActivity.pointsText = "0P";
        } catch (Exception ex) {
            // On failure it shows the message and tries the same reset once more, ignoring a
            // second failure.
            AppHelper.showMessageDialog(context, ex.toString());
            try {
                MainActivity.encryptedPairs = AesCipher.encrypt(context, "0", R.string.AESKey);
                MainActivity.scoreA = 1;
                MainActivity.scoreB = 0;
                MainActivity.scoreC = Integer.parseInt(MainActivity.this.getString(R.string.AppDaysFinish));
                MainActivity.scoreD = Integer.parseInt(MainActivity.this.getString(R.string.AppDaysStart));
                MainActivity.scoreE = 0;
                MainActivity.pointsText = "0P";
            } catch (Exception ex2) {
            }
        }

        rlQuestion = (RelativeLayout) findViewById(R.id.rlQuestion);
        rlQuestionBig = (RelativeLayout) findViewById(R.id.rlQuestionBig);
        rlQuestionBig.setVisibility(View.GONE);
        ivContinue = (ImageView) findViewById(R.id.ivContinue);
        // The help button opens the how-to-play panel and marks the game paused; ivContinue closes
        // the panel again.
        rlQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pause = true;
                rlQuestionBig.setVisibility(View.VISIBLE);
            }
        });
        ivContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pause = false;
                rlQuestionBig.setVisibility(View.GONE);
            }
        });

        try {
            // A launching intent can open the how-to-play panel at start by passing the
            // SHOWHOWTOPLAY extra.
            Bundle b=getIntent().getExtras();
            if(b != null)
                ShowHowToPlay = b.getBoolean("SHOWHOWTOPLAY");
        } catch (Exception ex) {
        }

        if(ShowHowToPlay){
            rlQuestionBig.setVisibility(View.VISIBLE);
            Pause = true;
        }

        tvLvl = (TextView) findViewById(R.id.tvLvl);
        try {
            // Splits the stored level number into hundreds and remainder; for example, 1203 shows
            // as G: 12-3. A non-numeric value blanks the label.
            int l = Integer.parseInt(AppConfig.getSettings().getPath());
            int m = (int) (Math.floor(l / 100));
            int r = (l - (m * 100));
            tvLvl.setText("G: " + m + "-" + r);
        } catch (Exception ex) {
            tvLvl.setText("");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HUpdateScore.removeCallbacks(RUpdateScore);
        HShowHelp.removeCallbacks(RShowHelp);
        HHideAll.removeCallbacks(RHideAll);
        HWaitToHide.removeCallbacks(RWaitToHide);
        try {
            if (AppConfig.casAdModes.contains("reward") || AppConfig.casAdModes.contains("inter")) {
                if(CASbannerView!=null){
                    CASbannerView.destroy();
                }
            }
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (AppConfig.getSettings() == null || AppConfig.getSettings().getTimeout() == 0 || AppConfig.getSettings().getToken().equals("") || !AppConfig.getTag().equals(AppConfig.getSettings().getToken())) {
                Intent intent = new Intent(this, LogoActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                finish();
                startActivity(intent);
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    AlertDialog alertaInternet;

    /**
     * Shows a non-cancelable no-connection dialog with code C in its message, first closing any
     * previous one so only one is open. Retry reopens it with code 2 while there is no network,
     * moves to the VPN dialog when AppHelper.isNetworkConnecting reports true, and otherwise just
     * closes. Exit finishes the activity.
     */
    public void ventanaConexion(final int C) {
        try {
            if (alertaInternet != null) {
                if (alertaInternet.isShowing()) {
                    alertaInternet.cancel();
                }
            }
        } catch (Exception ex) {
        }
        alertaInternet = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(DialogStrings.noConnectionTitle).setMessage(DialogStrings.noConnectionMessage + " (" + C + ")").setNegativeButton(DialogStrings.retryButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!AppHelper.isNetworkConnected(context)) {
                    ventanaConexion(2);
                } else {
                    if (AppHelper.isNetworkConnecting(context)) {
                        ventanaVPN();
                    }
                }
            }
        }).setPositiveButton(DialogStrings.exitButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).setCancelable(false).show();
    }

    /**
     * Uses the same retry logic as ventanaConexion, with code 3 for the no-network case; each
     * retry builds a new dialog.
     */
    public void ventanaVPN() {
        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("VPN").setMessage(DialogStrings.vpnMessage).setNegativeButton(DialogStrings.retryButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!AppHelper.isNetworkConnected(context)) {
                    ventanaConexion(3);
                } else {
                    if (AppHelper.isNetworkConnecting(context)) {
                        ventanaVPN();
                    }
                }
            }
        }).setPositiveButton(DialogStrings.exitButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).setCancelable(false).show();
    }

    @Override
    public void onBackPressed() {
    }

    /**
     * Sends the finished round to the server. onPreExecute, on the UI thread, fills a new
     * ApiClient with user, email, earned points, encrypted pair count, ad counters and device
     * address. doInBackground adds an encrypted token-and-win string, sends the request and maps
     * the reply to "MSJ: ...", "OK" or "ERR: ...". onPostExecute then applies the outcome.
     */
    public class WinSubmitTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String win = "";
            try {
                // Fetches a server token, joins it to the win value as token#win, and encrypts
                // that with the key, algorithm and transformation named by app resources. A fresh
                // random IV is used each time and sent ahead of the ciphertext, both hex-encoded.
                // If any step fails the advertising id stays unset, and the request below is still
                // made.
                String t = new ApiClient().requestString(ApiEndpoints.tokenUrl(),MainActivity.this.context);
                win = t.trim() + "#" + MainActivity.this.win;
                String Key = MainActivity.this.getString(R.string.AppKey) + "";
                String AlgoritmType = MainActivity.this.getString(R.string.AppAlgorithm);
                String Padding = MainActivity.this.getString(R.string.AppPadding);
                String CoverImage = Key;
                String StegoKey = AppHelper.padToBlock(win);
                SecretKeySpec K = new SecretKeySpec(CoverImage.getBytes(), AlgoritmType);
                Cipher C = Cipher.getInstance(Padding);
                byte[] iv = new byte[C.getBlockSize()];
                SecureRandom prng = new SecureRandom();
                prng.nextBytes(iv);
                IvParameterSpec IV = new IvParameterSpec(iv);
                C.init(Cipher.ENCRYPT_MODE, K, IV);
                byte[] Encrypted = C.doFinal(StegoKey.getBytes());
                String encryptedText = AppHelper.bytesToHex(IV.getIV()) + AppHelper.bytesToHex(Encrypted);
                conexionBaseDeDatos1.setAdvertisingId(encryptedText);
            } catch (Exception ex) {
            }

            JSONObject json = null;
            try {
                json = conexionBaseDeDatos1.requestJson(ApiEndpoints.getJsonUrl(),MainActivity.this.context);

                try {
                    // A reply with an Err field is returned as its message; JSONObject.getString
                    // throws when the key is absent, which leads into the success branch.
                    return "MSJ: " + json.getString("Err");
                } catch (Exception ex) {
                    int cp = Integer.parseInt(json.getString("allPoints"));

                    // An allPoints of zero leaves the stored total unchanged; wait is stored as a
                    // number of minutes that onPostExecute checks.
                    if (cp != 0) {
                        AppConfig.getSettings().setPort(cp);
                    }
                    AppConfig.getSettings().setFlags(Integer.parseInt(json.getString("wait")));

                    return "OK";
                }
            } catch (Exception ex) {
                // Network errors, a null reply and bad numbers all end up here as an ERR string.
                return "ERR: " + ex;
            }
        }

        @Override
        protected void onPostExecute(String Response) {
            if (AppConfig.getSettings().getFlags() == 0) {
                if (Response.contains("MSJ:")) {
                    AppHelper.showErrorDialog(activity, context, Response);
                } else if (Response.contains("ERR:")) {
                    AppHelper.showErrorDialog(activity, context, Response);
                } else if (Response.trim().toUpperCase().equals("OK")) {
                    int l = Integer.parseInt(AppConfig.getSettings().getPath());
                    int m = (int) (Math.floor(l / 100));
                    int r = (l - (m * 100));
                    tvFinishLvlComplete.setText("Game " + m + "-" + r + " Completed");
                    tvModalWin.setText("You have earned\n" + (MainActivity.this.win - Integer.parseInt(MainActivity.this.getString(R.string.AppPoints))) + "\nPoints");
                    AppConfig.getSettings().setPort(AppConfig.getSettings().getPort() + (MainActivity.this.win - Integer.parseInt(MainActivity.this.getString(R.string.AppPoints))));
                    rlFinishLvl.setVisibility(View.VISIBLE);
                    l = Integer.parseInt(AppConfig.getSettings().getPath());
                    l++;
                    AppConfig.getSettings().setPath(""+l);
                } else {
                    AppHelper.showErrorDialog(activity, context, Response);
                }
                MainActivity.this.advertiser = "";
            } else {
                AppHelper.showMessageDialog(MainActivity.this.context, AppConfig.waitMessage + AppConfig.getSettings().getFlags() + " Minutes");
                setupAlarm(AppConfig.getSettings().getFlags() * 60);
            }
            MainActivity.this.win = Integer.parseInt(MainActivity.this.getString(R.string.AppPoints));
            MainActivity.this.win1 = Integer.parseInt(MainActivity.this.getString(R.string.AppS2));
            MainActivity.this.win2 = Integer.parseInt(MainActivity.this.getString(R.string.AppS3));
            rlLoadingMain.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            conexionBaseDeDatos1 = new ApiClient();

            conexionBaseDeDatos1.setUserId(AppConfig.getSettings().getTimeout() + "");
            conexionBaseDeDatos1.setCustomData(LastGenerateIdCallBack);

            FirebaseUser user = mAuth.getCurrentUser();
            String email = "";
            if (user != null) {
                try {
                    if (user.getEmail() != null) email = user.getEmail();
                } catch (Exception ex) {
                }
            }

            if (email.equals("")) {
                Intent intent = new Intent(MainActivity.this, LogoActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                finish();
                startActivity(intent);
            }
            conexionBaseDeDatos1.setEmail(email);

            // Earned points are win minus the AppPoints offset and are sent in two fields; win1 is
            // sent with its offset still included.
            conexionBaseDeDatos1.setWin((MainActivity.this.win - Integer.parseInt(MainActivity.this.getString(R.string.AppPoints))) + "");
            conexionBaseDeDatos1.setSecondaryId((MainActivity.this.win - Integer.parseInt(MainActivity.this.getString(R.string.AppPoints))) + "");
            conexionBaseDeDatos1.setThirdId(MainActivity.this.win1 + "");

            try {
                String Key = MainActivity.this.getString(R.string.AppKey) + "";
                String AlgoritmType = MainActivity.this.getString(R.string.AppAlgorithm);
                String Padding = MainActivity.this.getString(R.string.AppPadding);
                // Decrypts the pair count kept on the device, pads it with AppHelper.padToBlock
                // and encrypts it again for the server in the same IV-plus-ciphertext hex form. If
                // this fails the token stays unset.
                String StegoKey = AppHelper.padToBlock(AesCipher.decrypt(context, MainActivity.encryptedPairs, R.string.AESKey));
                String CoverImage = Key;
                SecretKeySpec K = new SecretKeySpec(CoverImage.getBytes(), AlgoritmType);
                Cipher C = Cipher.getInstance(Padding);
                byte[] iv = new byte[C.getBlockSize()];
                SecureRandom prng = new SecureRandom();
                prng.nextBytes(iv);
                IvParameterSpec IV = new IvParameterSpec(iv);
                C.init(Cipher.ENCRYPT_MODE, K, IV);
                byte[] Encrypted = C.doFinal(StegoKey.getBytes());
                String Text = AppHelper.bytesToHex(IV.getIV()) + AppHelper.bytesToHex(Encrypted);
                conexionBaseDeDatos1.setS6Token(Text);
            } catch (Exception ex2) {
            }

            conexionBaseDeDatos1.setAds(AppConfig.getSettings().getAds() + "");
            conexionBaseDeDatos1.setVideoAds(AppConfig.getSettings().getVideoAds() + "");

            conexionBaseDeDatos1.setAdvertiser(MainActivity.this.advertiser);

            // Both completion counters are reset to 0 with each submission.
            AppConfig.getSettings().setCasCompleted(0);
            AppConfig.getSettings().setInMobiCompleted(0);

            try {
                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                WifiInfo wInfo = wifiManager.getConnectionInfo();
                MainActivity.address = wInfo.getMacAddress();
                // When WifiManager returns the fixed placeholder address that newer Android
                // versions give to apps, AppHelper.getMacAddress is asked instead. Any failure
                // here leaves the address unsent.
                if (MainActivity.address.contains("02:00:00:00:00:00")) {
                    MainActivity.address = AppHelper.getMacAddress();
                }
                conexionBaseDeDatos1.setMac(MainActivity.address);
            } catch (Exception ex) {

            }
        }

    }
}
