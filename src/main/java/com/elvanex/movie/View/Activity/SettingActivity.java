/*
 * Settings screen that logs the user into or out of Trakt through the OAuth device-code flow and
 * switches the app between phone and TV layouts. onCreate reads the stored access token, refresh
 * token and expiry from the "mycache" preferences and asks for a refresh when the token has
 * expired. It then builds either the TV or the phone layout around a one-item menu. Picking login
 * calls getCode, which shows the user code in a dialog and starts getToken; getToken posts itself
 * again every interval seconds through the shared handler and runnable until it succeeds or is
 * stopped. On success the tokens are stored, local bookmarks and history are uploaded through
 * syncLocalToTrakt, and the menu is rebuilt to offer logout.
 */
package com.elvanex.movie.View.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elvanex.movie.Adapter.SettingsAdapter;
import com.elvanex.movie.Common.BobbyAppTracking;
import com.elvanex.movie.Data.MenuProfile;
import com.elvanex.movie.FetchData.Database.BookmarkModel;
import com.elvanex.movie.FetchData.Database.HistoryModel;
import com.elvanex.movie.R;
import com.elvanex.movie.Utils.Utility;
import com.elvanex.movie.Utils.Utils;
import com.elvanex.movie.Utils.ViewHolderUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for navigation-drawer picks on the phone layout only; the TV branch of onCreate never
 * assigns navigationView, so it stays null there.
 */
public class SettingActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    FrameLayout frame_main;
    NavigationView navigationView;
    Toolbar toolbar;
    TextView toolbar_title;
    RecyclerView gridview_settings;
    ArrayList<MenuProfile> lstMenu;
    SettingsAdapter menuAdapter;
    RecyclerView.LayoutManager mLayoutManagerMenu;
    /**
     * Device-code login dialog built in getCode. getToken stores tokens only while this is
     * non-null, and polls again only while it is showing.
     */
    Dialog dialog;
    RadioGroup rd_layout_select;
    Activity mCurrentActivity;
    private SharedPreferences myPrefs;
    SharedPreferences.Editor editor;
    /**
     * Current Trakt access token; an empty string means logged out, and both setUpMenu and the
     * menu click choose login or logout by it.
     */
    String tokenTrakt;
    /**
     * Starts true and is cleared by checkExpiresToken once the stored expiry has passed; nothing
     * sets it back to true in this instance.
     */
    boolean checkTokenExpire = true;
    /**
     * Position of this screen in the navigation menu, checked in onCreate and onResume and passed
     * to the Utils menu helpers.
     */
    int index = 6;
    /**
     * miliSecondTrakt is the stored expiry in milliseconds, 0 when none is stored;
     * currentMilisecond is captured once in onCreate and not updated afterwards.
     */
    long miliSecondTrakt = 0, currentMilisecond;

    /**
     * Read once in onCreate and sent by resetToken.
     */
    String refreshtoken = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCurrentActivity = this;
        myPrefs = getSharedPreferences("mycache", Context.MODE_PRIVATE);
        editor = myPrefs.edit();
        tokenTrakt = myPrefs.getString("tokenTrakt", "");
        refreshtoken = myPrefs.getString("refresh_token", "");
        // expires_date is kept in seconds (created_at plus expires_in); compared here in milliseconds
        miliSecondTrakt = myPrefs.getLong("expires_date", 0) * 1000;

        // Captured before checkExpiresToken, which compares it with the stored expiry.
        currentMilisecond = Utils.getCurrentMilisecond();
        // Runs before any layout is set; it only queues an asynchronous refresh request, so screen
        // setup does not wait for it.
        checkExpiresToken();

        if (Utils.isTV(this)) {
            setContentView(R.layout.activity_setting_tv);
            frame_main = findViewById(R.id.frame_main);
            rlTop = findViewById(R.id.relative_layout);
            tvTitle = findViewById(R.id.title_category);

            LinearLayout lnr_menu_tv = findViewById(R.id.lnr_menu_tv);
            menu_tv = findViewById(R.id.recycleMenuProl);

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rlTop.getLayoutParams();
            // Each margin is 5% of the HomeActivity size run through dpFromPx, using integer
            // arithmetic first; e.g. a width of 1920 gives 1920 * 5 / 100 = 96 before conversion.
            layoutParams.setMargins((int) Utils.dpFromPx(this, HomeActivity.width * 5 / 100), (int) Utils.dpFromPx(this, HomeActivity.height * 5 / 100), (int) Utils.dpFromPx(this, HomeActivity.width * 5 / 100), (int) Utils.dpFromPx(this, HomeActivity.height * 5 / 100));
            rlTop.setLayoutParams(layoutParams);


            tvTitle.setText("Settings");
            tvTitle.setVisibility(View.VISIBLE);
            lnr_menu_tv.setVisibility(View.VISIBLE);
            Utils.setUpMenuForTV(this, menu_tv, index);
            Utils.setBackGroundTV(this, frame_main);

            setUpMenu();

            rd_layout_select = findViewById(R.id.rdn_group_layout);
            // The radio is checked before the listener is attached, so setting the initial
            // selection does not start the restart below.
            rd_layout_select.check(R.id.radio_tv_layout);
            rd_layout_select.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // The phone radio stores 1 through Utils.setLayoutTV and any other choice
                    // stores 2; the activity then finishes and restarts with the same intent, so
                    // onCreate runs again and picks its branch afresh.
                    switch (checkedId) {
                        case R.id.radio_phone_layout:
                            Utils.setLayoutTV(mCurrentActivity, 1);
                            break;
                        default:
                            Utils.setLayoutTV(mCurrentActivity, 2);
                            break;
                    }
                    finish();
                    startActivity(getIntent());
                }
            });
        } else {
            setContentView(R.layout.activity_setting);
            frame_main = findViewById(R.id.frame_main);
            // Utils.setNavigation returns the drawer's NavigationView; the item at index is marked
            // checked so the drawer shows this screen as selected.
            navigationView = Utils.setNavigation(SettingActivity.this, getResources().getString(R.string.settings));
            navigationView.setNavigationItemSelectedListener(this);
            navigationView.getMenu().getItem(index).setChecked(true);

            setUpMenu();

            toolbar = findViewById(R.id.toolbar);
            toolbar_title = findViewById(R.id.toolbar_title);
            rd_layout_select = findViewById(R.id.rdn_group_layout);
            // Same layout switch as the TV branch, but with the phone radio pre-checked.
            rd_layout_select.check(R.id.radio_phone_layout);
            rd_layout_select.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.radio_phone_layout:
                            Utils.setLayoutTV(mCurrentActivity, 1);
                            break;
                        default:
                            Utils.setLayoutTV(mCurrentActivity, 2);
                            break;
                    }
                    finish();
                    startActivity(getIntent());
                }
            });

            // actionBarHeight is set only on the phone layout and only when the theme resolves
            // actionBarSize; otherwise it stays 0.
            TypedValue typedValue = new TypedValue();
            if (getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
                actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
            }
        }
    }

    /**
     * Counts the token as expired only when a non-zero expiry lies in the past. For example, a
     * stored expiry of 1000 s becomes 1,000,000 ms, and a current time of 1,000,001 ms sends a
     * refresh request if a token is stored. A zero expiry, as after logout or before any login,
     * never triggers a refresh.
     */
    public void checkExpiresToken() {
        if (currentMilisecond > miliSecondTrakt && miliSecondTrakt != 0) {
            checkTokenExpire = false;
        }
        if (!checkTokenExpire) {
            if (!tokenTrakt.equals("")) {
                resetToken();
            }
        }
    }

    /**
     * Rebuilds the list and creates a new adapter on every call. It runs again after login and
     * logout so the single item, id "0", flips between "Trakt Login" and "Trakt Logout".
     */
    public void setUpMenu() {
        lstMenu = new ArrayList<>();
        gridview_settings = findViewById(R.id.gridview_settings);

        if (tokenTrakt.equals("")) {
            lstMenu.add(new MenuProfile("0", "Trakt Login", R.drawable.trakt));
        } else {
            lstMenu.add(new MenuProfile("0", "Trakt Logout", R.drawable.trakt));
        }

        mLayoutManagerMenu = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        gridview_settings.setLayoutManager(mLayoutManagerMenu);

        // The row layout is chosen by the HomeActivity.isTV flag, while onCreate picks its branch
        // with Utils.isTV.
        int layout = HomeActivity.isTV ? R.layout.row_settings_tv : R.layout.row_settings;

        menuAdapter = new SettingsAdapter(layout, SettingActivity.this, lstMenu);
        gridview_settings.setAdapter(menuAdapter);

        menuAdapter.notifyDataSetChanged();

        menuAdapter.setOnClickListener(new ViewHolderUtil.SetOnClickListener() {
            @Override
            public void onItemClick(int position) {
                // Only position 0 has an action; taps on any other position do nothing.
                switch (position) {
                    case 0:
                        if (tokenTrakt.equals("")) {
                            getCode();
                        } else {
                            new MaterialDialog.Builder(SettingActivity.this)
                                    .title("Trakt Logout")
                                    .content("Do you want Logout Trakt??")
                                    .positiveText("OK")
                                    .negativeText("Cancel")
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog,
                                                            @NonNull DialogAction which) {

                                            // Logout order: local data is removed through
                                            // deleteLogout, then revokeToken copies the still-set
                                            // token before tokenTrakt is cleared. After that the
                                            // token and expiry are blanked, the Trakt activity
                                            // markers are reset, the changes are committed, and
                                            // the menu is rebuilt. The stored refresh_token is
                                            // left as it is.
                                            BookmarkModel bookmarkModel = new BookmarkModel(mCurrentActivity);
                                            bookmarkModel.deleteLogout();
                                            revokeToken();
                                            tokenTrakt = "";
                                            editor.putString("tokenTrakt", "");
                                            editor.putLong("expires_date", 0);

                                            // These local myPrefs and editor variables shadow the
                                            // fields inside this callback, which is why the
                                            // "mycache" changes are committed through
                                            // SettingActivity.this.editor below.
                                            SharedPreferences myPrefs = mCurrentActivity.getSharedPreferences("lastTraktActivity", MODE_PRIVATE);
                                            SharedPreferences.Editor editor = myPrefs.edit();
                                            editor.putString("lasttrakthis", "");
                                            editor.putString("lasttraktbookmark", "");
                                            editor.commit();

                                            SettingActivity.this.editor.commit();
                                            setUpMenu();
                                        }
                                    })
                                    .show();

                        }
                        break;
                }
            }
        });
    }

    /**
     * Posts the client id as a form body to oauth/device/code. The JSON reply supplies the device
     * code, the user code, the verification URL, the lifetime of the code in seconds and the
     * polling interval in seconds. Parse failures are ignored, so no dialog appears in that case.
     */
    public void getCode() {
        RequestQueue requestQueue = ((BobbyAppTracking) getApplication()).getRequestQueue();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Utils.traktUrl + "oauth/device/code",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject data = new JSONObject(response);
                            final String device_code = data.getString("device_code");
                            final String user_code = data.getString("user_code");
                            final String verification_url = data.getString("verification_url");
                            final int expires_in = data.getInt("expires_in");
                            int interval = data.getInt("interval");

                            // Polling starts right away, before the dialog is built and shown.
                            getToken(device_code, interval);

                            dialog = new Dialog(SettingActivity.this);
                            Rect displayRectangle = new Rect();
                            Window window = getWindow();
                            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
                            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View dialogLayout = inflater.inflate(R.layout.dialog_login_trakt, null);
                            // On TV the dialog is at least 320 dp wide, converted to pixels.
                            // Otherwise it is 90% of the visible frame width, e.g. a 1080 px frame
                            // gives 972 px.
                            if (HomeActivity.isTV) {
                                dialogLayout.setMinimumWidth((int) Utils.pxFromDp(SettingActivity.this, 320));
                            } else {
                                dialogLayout.setMinimumWidth((int) (displayRectangle.width() * 0.9f));
                            }
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(dialogLayout);

                            TextView txtUrl = dialog.findViewById(R.id.txtUrl);
                            txtUrl.setText(verification_url);
                            txtUrl.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(verification_url));
                                    // Opens the verification URL through a chooser so the user can
                                    // pick the app that handles it.
                                    startActivity(Intent.createChooser(intent, "Open With"));
                                }
                            });

                            TextView txtCode = dialog.findViewById(R.id.txtCode);
                            txtCode.setText(user_code);

                            final TextView txtExpires = dialog.findViewById(R.id.txtExpires);
                            txtExpires.setText("" + expires_in);

                            Button btnCancel = dialog.findViewById(R.id.btnCancel);

                            // Outside touches do not close the dialog, so it closes only through
                            // cancel, expiry of the countdown or a successful token.
                            dialog.setCanceledOnTouchOutside(false);
                            btnCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();

                                    // handler is null until the first failed poll has scheduled a
                                    // retry, so there may be nothing to remove yet.
                                    if (handler != null) {
                                        handler.removeCallbacks(runnable);
                                    }
                                }
                            });

                            // Any exception from show is swallowed, so the countdown below still
                            // starts even if the dialog could not be displayed.
                            try {
                                dialog.show();
                            } catch (Exception ex) {

                            }

                            // Counts down the code lifetime in whole seconds; e.g. expires_in 600
                            // runs for 600,000 ms and updates the label once a second.
                            new CountDownTimer(expires_in * 1000, 1000) {

                                public void onTick(long millisUntilFinished) {
                                    txtExpires.setText("" + millisUntilFinished / 1000);
                                }

                                // When the code's lifetime runs out, the dialog is closed and the
                                // pending poll is removed, which ends the polling loop.
                                public void onFinish() {
                                    try {
                                        dialog.dismiss();
                                    } catch (Exception ex) {
                                    }

                                    if (handler != null) {
                                        handler.removeCallbacks(runnable);
                                    }
                                }
                            }.start();

                        } catch (JSONException e) {

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(SettingActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("client_id", Utils.clientIdTrakt);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Exchanges the device code, together with the client id and secret, for tokens at
     * oauth/device/token. A successful reply stores the tokens and finishes login. An error reply
     * means no token yet, and the error listener either stops the loop or schedules the same call
     * again after interval seconds. Exceptions while building or queuing the request are
     * swallowed.
     */
    public void getToken(final String device_code, final int interval) {
        try {
            RequestQueue requestQueue = ((BobbyAppTracking) getApplication()).getRequestQueue();

            StringRequest stringRequest = new StringRequest(Request.Method.POST, Utils.traktUrl + "oauth/device/token",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {
                                JSONObject data = new JSONObject(response);
                                final String access_token = data.getString("access_token"),
                                        refresh_token = data.getString("refresh_token");
                                long expires_in = data.getLong("expires_in"),
                                        created_at = data.getLong("created_at");
                                // The expiry is kept in seconds as created_at plus expires_in;
                                // e.g. 1,000,000 + 7,776,000 = 8,776,000, which onCreate later
                                // multiplies by 1000.
                                final long expires_date = (expires_in + created_at);

                                // A reply is acted on only while dialog is non-null; then the
                                // token, refresh token and expiry are committed to "mycache".
                                if (dialog != null) {
                                    tokenTrakt = access_token;
                                    editor.putString("refresh_token", refresh_token);
                                    editor.putString("tokenTrakt", access_token);
                                    editor.putLong("expires_date", expires_date);
                                    editor.commit();

                                    dialog.dismiss();
                                    // The token is committed before the bookmark and history
                                    // uploads are queued; both uploads start at once, and neither
                                    // waits for the other.
                                    syncBookmarktoTrakt();
                                    syncHistorytoTrakt();

                                    setUpMenu();

                                    Toast.makeText(SettingActivity.this, "Login Success", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // When offline, polling stops for good and a message is shown; there
                            // is no automatic retry after the connection comes back.
                            if (!Utility.hasNetworkConnection(SettingActivity.this)) {
                                if (handler != null) {
                                    handler.removeCallbacks(runnable);
                                }
                                showMes("StreamHub", "You're Offline.\nPlease connect to internet", null, "OK");
                            } else if (dialog != null && dialog.isShowing()) {
                                // Keep polling until the user has approved the device code, while the dialog is open
                                handler = new Handler();
                                runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        getToken(device_code, interval);
                                    }
                                };
                                // interval is in seconds, e.g. 5 gives a 5000 ms delay before the
                                // next getToken call.
                                handler.postDelayed(runnable, interval * 1000);
                            }
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("client_id", Utils.clientIdTrakt);
                    params.put("client_secret", Utils.clientSecretTrakt);
                    params.put("code", device_code);

                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    return headers;
                }
            };
            requestQueue.add(stringRequest);
        } catch (Exception e) {

        }
    }

    /**
     * Uses the refresh_token grant at oauth/token to get a new access token. On success it
     * replaces tokenTrakt and stores the new token, refresh token and expiry in "mycache". The
     * toast is shown before the reply is parsed, so it appears even if parsing then fails. A
     * network error shows the Volley error message.
     */
    public void resetToken() {
        RequestQueue requestQueue = ((BobbyAppTracking) getApplication()).getRequestQueue();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Utils.traktUrl + "oauth/token",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Toast.makeText(SettingActivity.this, "Trakt token refreshed", Toast.LENGTH_SHORT).show();
                        try {
                            JSONObject data = new JSONObject(response);
                            final String access_token = data.getString("access_token"),
                                    refresh_token = data.getString("refresh_token");
                            long expires_in = data.getLong("expires_in"),
                                    created_at = data.getLong("created_at");
                            final long expires_date = (expires_in + created_at);

                            tokenTrakt = access_token;
                            editor.putString("refresh_token", refresh_token);
                            editor.putString("tokenTrakt", access_token);
                            editor.putLong("expires_date", expires_date);
                            editor.commit();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(SettingActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("client_id", Utils.clientIdTrakt);
                params.put("client_secret", Utils.clientSecretTrakt);
                params.put("refresh_token", refreshtoken);
                params.put("redirect_uri", "https://streamhub.example");
                params.put("grant_type", "refresh_token");

                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Asks Trakt to revoke the given token; both the reply and any error are ignored, so logout
     * goes on whatever the outcome.
     */
    public void revokeToken() {
        RequestQueue requestQueue = ((BobbyAppTracking) getApplication()).getRequestQueue();
        // the request reads its params later, after logout has cleared tokenTrakt
        final String token = tokenTrakt;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Utils.traktUrl + "oauth/revoke",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("client_id", Utils.clientIdTrakt);
                params.put("client_secret", Utils.clientSecretTrakt);
                params.put("token", token);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Shared by the polling loop: each failed poll replaces both with a new pair. Since each run
     * posts at most one new runnable, removing the current runnable cancels the only pending poll.
     */
    Handler handler;
    Runnable runnable;

    /**
     * Shows a dialog with the given title and text and a fixed "OK" button; any exception while
     * building or showing it is swallowed.
     */
    public void showMes(String title, String des, String urlPhoto, String button) {
        try{
            new MaterialDialog.Builder(this)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    })
                    .dismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                        }
                    })
                    .title(title)
                    .content(des)
                    .positiveText("OK")
                    .show();
        }catch (Exception ex){

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the toolbar gets no option items.
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Navigation is handled by Utils.doMenuAction with this screen's index, and the drawer is
        // closed afterwards.
        Utils.doMenuAction(item.getItemId(), SettingActivity.this, index);

        DrawerLayout drawer_layout = findViewById(R.id.drawer_layout);
        drawer_layout.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guarded because navigationView is null on the TV layout; on the phone layout the item is
        // checked again when the screen returns.
        if (!Utils.isTV(mCurrentActivity))
            navigationView.getMenu().getItem(index).setChecked(true);
    }

    /**
     * Turns each bookmark row into a Trakt item and uploads all of them as a collection
     * (isbookmark 1). A row with is_show 1 becomes a show with its trakt id, its season number and
     * episode 1; any other row becomes a movie with its trakt id. A row that throws is logged and
     * skipped, and an empty cursor still sends empty arrays.
     */
    public void syncBookmarktoTrakt() {
        BookmarkModel bookmarkModel = new BookmarkModel(mCurrentActivity);

        Cursor list_data = bookmarkModel.getListBookmark();
        int movieIndex = 0, showIndex = 0;
        JSONArray movies = new JSONArray(), shows = new JSONArray();
        if (list_data.moveToFirst())
            do {
                try {
                    // getColumnIndexOrThrow throws when a column is missing; the catch below turns
                    // that into a skipped row.
                    if (list_data.getInt(list_data.getColumnIndexOrThrow("is_show")) == 1) {
                        JSONObject ids = new JSONObject();
                        ids.put("trakt", list_data.getInt(list_data.getColumnIndexOrThrow("trakt_id")));
                        JSONObject objVideo = new JSONObject();
                        objVideo.put("ids", ids);

                        JSONArray seasons = new JSONArray();
                        JSONObject season = new JSONObject();
                        season.put("number", list_data.getInt(list_data.getColumnIndexOrThrow("season")));
                        JSONObject episode = new JSONObject();
                        episode.put("number", 1);
                        JSONArray episodes = new JSONArray();
                        episodes.put(0, episode);
                        season.put("episodes", episodes);
                        seasons.put(0, season);
                        objVideo.put("seasons", seasons);
                        // The counters advance only after a successful put, so each array stays
                        // contiguous even when rows are skipped.
                        shows.put(showIndex++, objVideo);
                    } else {
                        JSONObject ids = new JSONObject();
                        ids.put("trakt", list_data.getString(list_data.getColumnIndexOrThrow("trakt_id")));
                        JSONObject objVideo = new JSONObject();
                        objVideo.put("ids", ids);
                        movies.put(movieIndex++, objVideo);
                    }
                } catch (Exception ex) {
                    Log.e("Error", ex.getMessage());
                }
            } while (list_data.moveToNext());
        // The cursor is closed before the upload is queued, since the JSON arrays already hold
        // everything needed.
        list_data.close();
        syncLocalToTrakt(mCurrentActivity, movies, shows, 1);
    }

    /**
     * Same row-to-item mapping as syncBookmarktoTrakt, read from the history table and uploaded as
     * watch history (isbookmark 0).
     */
    public void syncHistorytoTrakt() {
        HistoryModel historyModel = new HistoryModel(mCurrentActivity);

        Cursor list_data = historyModel.getListHistory();
        int movieIndex = 0, showIndex = 0;
        JSONArray movies = new JSONArray(), shows = new JSONArray();
        if (list_data.moveToFirst())
            do {
                try {
                    if (list_data.getInt(list_data.getColumnIndexOrThrow("is_show")) == 1) {
                        JSONObject ids = new JSONObject();
                        ids.put("trakt", list_data.getInt(list_data.getColumnIndexOrThrow("trakt_id")));
                        JSONObject objVideo = new JSONObject();
                        objVideo.put("ids", ids);

                        JSONArray seasons = new JSONArray();
                        JSONObject season = new JSONObject();
                        season.put("number", list_data.getInt(list_data.getColumnIndexOrThrow("season")));
                        JSONObject episode = new JSONObject();
                        episode.put("number", 1);
                        JSONArray episodes = new JSONArray();
                        episodes.put(0, episode);
                        season.put("episodes", episodes);
                        seasons.put(0, season);
                        objVideo.put("seasons", seasons);
                        shows.put(showIndex++, objVideo);
                    } else {
                        JSONObject ids = new JSONObject();
                        ids.put("trakt", list_data.getString(list_data.getColumnIndexOrThrow("trakt_id")));
                        JSONObject objVideo = new JSONObject();
                        objVideo.put("ids", ids);
                        movies.put(movieIndex++, objVideo);
                    }
                } catch (Exception ex) {
                    Log.e("Error", ex.getMessage());
                }
            } while (list_data.moveToNext());
        list_data.close();
        syncLocalToTrakt(mCurrentActivity, movies, shows, 0);
    }

    /**
     * Wraps the two arrays as {"movies": [...], "shows": [...]} and posts them as JSON. An
     * isbookmark of 0 posts to sync/history; any other value posts to sync/collection. Headers
     * come from Utils.HeaderTrakt, the reply is only logged, and errors are ignored.
     */
    public void syncLocalToTrakt(Context context, final JSONArray movies, final JSONArray shows, int isbookmark) {
        Log.e("syncLocaltoTrakt", String.valueOf(System.currentTimeMillis()));

        String url = isbookmark == 0 ? Utils.traktUrl + "sync/history" : Utils.traktUrl + "sync/collection";

        RequestQueue requestQueue = ((BobbyAppTracking) context.getApplicationContext()).getRequestQueue();
        JSONObject objPost = new JSONObject();
        try {
            objPost.put("movies", movies);
            objPost.put("shows", shows);
        } catch (Exception ex) {
        }

        // The body is serialised once here and captured by getBody; if building objPost fails, the
        // caught exception leaves out the keys that were not added.
        final String bodyPost = objPost.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("syncLocaltoTraktReponse", String.valueOf(System.currentTimeMillis()));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Utils.HeaderTrakt(mCurrentActivity);
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // String.getBytes uses the platform default charset, which is UTF-8 on Android and
                // matches the declared content type.
                return bodyPost.getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        requestQueue.add(stringRequest);
    }

    @Override
    public void onDestroy() {
        // Closes the login dialog and removes any pending poll so getToken is not called again
        // after the activity is gone.
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
        }
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * menu_tv, rlTop and tvTitle are assigned only in the TV branch of onCreate and stay null on
     * the phone layout.
     */
    RecyclerView menu_tv;
    RelativeLayout rlTop;
    TextView tvTitle;
    /**
     * Set only in the phone branch, from the theme's actionBarSize.
     */
    int actionBarHeight;
}
