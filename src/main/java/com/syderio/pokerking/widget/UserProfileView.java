/*
 * Shows one user's profile card and lets the current user send or cancel a friendship. init()
 * inflates the layout and wires the friend buttons to a shared result handler. setUserId() takes
 * the user's JSON from CacheUtil or requests it from HoldemServerApi, and onCompleted() parses it
 * and posts fillUserInfo() through Utils.post to fill the widgets. isLoading is set in setUserId()
 * and cleared in onCompleted() or onThrowable(), and the LoadingListener is told when loading
 * starts and ends. closeFun, when set, runs right after a friend button is pressed.
 */
package com.syderio.pokerking.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.syderio.common.PkBitmapHolder;
import com.syderio.common.WrapHandler;
import com.syderio.common.http.QAsyncStringHandler;
import com.syderio.pokerking.HoldemApplication;
import com.syderio.pokerking.api.CacheUtil;
import com.syderio.pokerking.api.HoldemServerApi;
import com.syderio.pokerking.util.Utils;
import com.syderio.pokerkingprovip.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class UserProfileView extends FrameLayout
  implements QAsyncStringHandler, OptionButton, Loadingable {
  private TextView userNameTv;
  private AvatarWidget avatarWidget;
  private ViewGroup upView;
  private Button addBtn;
  private Button removeBtn;
  private Runnable closeFun;
  private MyProgressBar level;
  private TextView levelNum;
  private TextView handsPlayTv;
  private TextView handsWonTv;
  private TextView biggestPwTv;
  private TextView sitNgosTv;
  private TextView userLocationTv;
  private ViewGroup frame;
  private TextView userCoinTv;
  private long userId;
  private LoadingListener loadingListener;
  private TextView userIdTv;
  private TableRow userIdRow;
  private Boolean isLoading = false;

  public UserProfileView(Context context) {
    super(context);
    init();
  }

  public UserProfileView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public void setCloseFun(Runnable closeFun) {
    this.closeFun = closeFun;
  }

  private void init() {
    LayoutInflater inflater = LayoutInflater.from(getContext());

    this.upView = ((ViewGroup)inflater.inflate(R.layout.user_profile, null));
    addView(this.upView);
    this.addBtn = ((Button)this.upView.findViewById(R.id.addFriend));
    this.removeBtn = ((Button)this.upView.findViewById(R.id.removeFriend));

    // Shared by both friend buttons; it only reports the outcome as a toast, posted through
    // Utils.post with this view's context.
    QAsyncStringHandler handle = new QAsyncStringHandler() {
      public void onThrowable(Throwable t, Object cookie) {
        Utils.post(new Runnable() {
          public void run() {
            Context context = UserProfileView.this.getContext();
            Toast.makeText(context, R.string.failure, 500).show();
          }
        });
      }

      public void onCompleted(int statusCode, String Content, Object cookie) {
        // A non-200 status or a result other than 1 is a failure.
        if (statusCode != 200 || JSONObject.parseObject(Content).getIntValue("result") != 1) {
          // Sends a rejected response down the same path as a network error, so both show the
          // failure toast.
          onThrowable(null, cookie);
          return;
        }
        Utils.post(new Runnable() {
          public void run() {
            Context context = UserProfileView.this.getContext();
            Toast.makeText(context, R.string.success, 500).show();
          }
        });
      }
    };
    this.removeBtn.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // The request is fired and the view closes at once without waiting; the toast arrives
        // later from the handler.
        HoldemServerApi.getInstance().removeFriend(UserProfileView.this.userId, handle);
        if (UserProfileView.this.closeFun != null)
          UserProfileView.this.closeFun.run();
      }
    });
    this.addBtn.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        HoldemServerApi.getInstance().requestFriend(UserProfileView.this.userId, handle);
        if (UserProfileView.this.closeFun != null)
          UserProfileView.this.closeFun.run();
      }
    });
    View v = this.upView;
    this.userNameTv = ((TextView)v.findViewById(R.id.user_name));
    this.avatarWidget = ((AvatarWidget)v.findViewById(R.id.user_head));
    this.level = ((MyProgressBar)v.findViewById(R.id.level_progress));
    this.levelNum = ((TextView)v.findViewById(R.id.level_num));
    this.handsPlayTv = ((TextView)v.findViewById(R.id.hands_played));
    this.handsWonTv = ((TextView)v.findViewById(R.id.hands_won));
    this.biggestPwTv = ((TextView)v.findViewById(R.id.biggest_pot_won));
    this.sitNgosTv = ((TextView)v.findViewById(R.id.sit_ngos_won));
    this.userCoinTv = ((TextView)v.findViewById(R.id.user_coins));
    this.userLocationTv = ((TextView)v.findViewById(R.id.user_location));
    this.frame = ((ViewGroup)v.findViewById(R.id.card_frame));
    // The user id row exists only in develop builds; otherwise these fields stay null, and
    // fillUserInfo touches them only under the same flag.
    if (HoldemServerApi.develop) {
      this.userIdRow = ((TableRow)v.findViewById(R.id.user_id_row));
      this.userIdTv = ((TextView)v.findViewById(R.id.user_id));
    }
  }

  /**
   * Empties the buttons' container and then removes the container from its own parent, which
   * leaves both buttons without a parent so a host can place them elsewhere. It relies on the
   * buttons still sitting in their original container.
   */
  public Button[] getButtons() {
    ViewGroup vg = (ViewGroup)this.removeBtn.getParent();
    vg.removeAllViews();
    ((ViewGroup)vg.getParent()).removeView(vg);
    return new Button[] { this.addBtn, this.removeBtn };
  }

  public void setUserId(final long userId)
  {
    this.userId = userId;
    isLoading = true;
    if (loadingListener != null) {
      loadingListener.onLoadStart();
    }
    // The cache key is the id in decimal, so id 42 uses "42". On a hit, onCompleted runs at once
    // on the calling thread with status 200 and the id as cookie.
    CacheUtil.CacheVal cv = CacheUtil.get(userId + "");
    if (cv == null) {
      // This wrapper, built around this view, stores the raw response text in the cache under the
      // same key.
      WrapHandler<String> wh = new WrapHandler<String>(this) {
        public void doSuccess(String Content, Object cookie) throws Exception {
          CacheUtil.put(userId + "", Content);
        }
      };
      HoldemServerApi.getInstance().getUserInfo(userId, wh);
    } else {
      onCompleted(200, (String)cv.getValue(), Long.valueOf(userId));
    }
  }

  public long getUserId() {
    return this.userId;
  }

  /**
   * The JSON is parsed on the calling thread and only the widget filling is posted. The loading
   * flag and listener are updated before that posted fill has run.
   */
  public void onCompleted(int statusCode, String Content, Object cookie)
  {
    if (statusCode != 200)
    {
      onThrowable(null, cookie);
      return;
    }

    final JSONObject obj = JSONObject.parseObject(Content);
    Utils.post(new Runnable() {
      public void run() {
        UserProfileView.this.fillUserInfo(obj); } } );
    this.isLoading = false;
    if (this.loadingListener != null)
      this.loadingListener.onLoadComplete();
  }

  public void onThrowable(Throwable t, Object cookie)
  {
    this.isLoading = false;
    if (this.loadingListener != null)
      this.loadingListener.onLoadComplete();
  }

  public boolean isInLoading()
  {
    return this.isLoading.booleanValue();
  }

  public void setLoadingListener(LoadingListener callback)
  {
    this.loadingListener = callback;
  }

  /**
   * A JSONException is swallowed, so fields set before the failing key keep their new values and
   * later ones keep the old ones.
   */
  public void fillUserInfo(JSONObject obj) {
    try {
      long userId = obj.getLong("userId");
      this.userId = userId;
      boolean isFriend = obj.getBooleanValue("friend");
      this.userNameTv.setText(obj.getString("screenName").trim());
      this.avatarWidget.setImageResource(R.drawable.person);
      this.avatarWidget.setAvatarId(userId);
      double lv = obj.getDouble("level").doubleValue();
      // the fractional part of the level drives the progress bar
      this.level.setProgress((int)((lv - (int)lv) * 10.0D));
      this.levelNum.setText("Lv." + (int)lv);
      this.handsPlayTv.setText(obj.getString("played"));
      this.handsWonTv.setText(obj.getString("wined"));
      this.biggestPwTv.setText(Utils.formatCoin(obj.getIntValue("bestPotWin")));
      this.userLocationTv.setText(obj.getString("location"));
      this.userCoinTv.setText(NumberFormat.getNumberInstance().format(obj.getLong("coin").longValue()));
      if (HoldemServerApi.develop) {
        this.userIdRow.setVisibility(View.VISIBLE);
        this.userIdTv.setText(userId + "");
      }
      DecimalFormat f = new DecimalFormat("#.##");
      // Stored as a fraction. For example, 0.1234 becomes 12.34, shown as "12.34%" with at most
      // two decimals.
      this.sitNgosTv.setText(f.format(obj.getDouble("sitAGoRate").doubleValue() * 100.0D) + "%");
      String bestHand = obj.getString("bestHand");

      // Removes the old card views from the end so the remaining indexes stay valid, and releases
      // each view's PkBitmapHolder tag to balance the requested() call made when the card was
      // added.
      int cCount = this.frame.getChildCount();
      for (int i = cCount - 1; i >= 0; i--) {
        View cv = this.frame.getChildAt(i);
        PkBitmapHolder pb = (PkBitmapHolder)cv.getTag();
        this.frame.removeViewAt(i);
        if (pb != null)
          pb.released();
      }
      if (!"None".equals(bestHand)) {
        // split takes a regex, so the pipe is escaped. Fields 2 through 6 become the five card
        // images, so the string needs at least seven fields.
        String[] hands = bestHand.split("\\|");

        // Each card is 30dp wide with wrapped height.
        float fPx = TypedValue.applyDimension(
          TypedValue.COMPLEX_UNIT_DIP, 30.0F, this.frame.getResources().getDisplayMetrics());
        int iPx = Math.round(fPx);
        for (int i = 2; i < 7; i++) {
          ImageView iv = new ImageView(getContext());
          PkBitmapHolder pb = HoldemApplication.app.getPokerCard().getCard(hands[i]);
          iv.setTag(pb);
          iv.setImageBitmap(pb.getBitmap());
          pb.requested();
          LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iPx, LinearLayout.LayoutParams.WRAP_CONTENT);
          // The 5 is a raw pixel margin, unlike the 30dp card width.
          params.setMargins(5, 0, 0, 0);
          this.frame.addView(iv, params);
        }
      }
      // Both buttons are hidden on the user's own profile; otherwise friendship decides whether
      // add or remove is shown.
      if (HoldemServerApi.getInstance().getUserId().longValue() == userId) {
        this.addBtn.setVisibility(View.GONE);
        this.removeBtn.setVisibility(View.GONE);
      } else if (isFriend) {
        this.addBtn.setVisibility(View.GONE);
        this.removeBtn.setVisibility(View.VISIBLE);
      } else {
        this.removeBtn.setVisibility(View.GONE);
        this.addBtn.setVisibility(View.VISIBLE);
      }
    }
    catch (JSONException e)
    {
    }
  }
}
