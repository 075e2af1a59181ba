/*
 * Runs a Google sign-in for the app and then pulls the account's favorites into the local
 * database. When the view is created a dialog offers a sign-in button and a newsletter check box;
 * the button starts the Google sign-in activity, and its result comes back in onActivityResult. A
 * successful account goes to makeServerCall, which logs in to the server and saves the token and
 * ad flag, and then to sync_favorites, which stores the returned albums and photos. Both steps
 * reuse one DefaultObject as the request body and pass account_id and token between them, and
 * either one's network failure shows a snackbar whose RETRY reruns just that step.
 */
package com.telriza.tamilactressalbum.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.telriza.tamilactressalbum.R;
import com.telriza.tamilactressalbum.db.DBHelper;
import com.telriza.tamilactressalbum.models.ListItem;
import com.telriza.tamilactressalbum.models.LoginResponse;
import com.telriza.tamilactressalbum.models.SyncResponse;
import com.telriza.tamilactressalbum.network.CreateService;
import com.telriza.tamilactressalbum.network.DefaultObject;
import com.telriza.tamilactressalbum.network.ServiceGenerator;
import com.telriza.tamilactressalbum.tools.MySharedPreferences;

import dmax.dialog.SpotsDialog;

import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class LoginFragment extends Fragment {
    /**
     * Factory holder; the listener is set straight on the instance field, and the arguments Bundle
     * stays empty.
     */
    public static final Companion Companion = new Companion(null);
    private String account_id;
    private AlertDialog alertDialog;
    /**
     * Set when sign-in fails inside onActivityResult; onResume acts on it so the fragment leaves
     * only once it is resumed.
     */
    private boolean closeFragment;
    private final CreateService createService = ServiceGenerator.getClient().create(CreateService.class);
    private SQLiteDatabase database;
    private DBHelper dbHelper;
    private DefaultObject defaultObject;
    private GoogleApiClient googleApiClient;
    /**
     * Becomes true only after the favorites sync succeeds, and is what lets onDestroyView call the
     * listener.
     */
    private boolean isLogged;
    private LoginListener loginListener;
    private MySharedPreferences mySharedPreferences;
    /**
     * True from the moment the sign-in button is pressed, which tells a dismissal by the button
     * apart from the user closing the dialog.
     */
    private boolean onClickLogin;
    private SpotsDialog progressDialog;
    private RelativeLayout rootLayout;
    private Snackbar snackbar;
    /**
     * Holds the most recent network call; each login or sync attempt overwrites it.
     */
    private Subscription subscription;
    /**
     * Copied from the dialog's check box at click time and sent as the newsletter flag in the
     * login request.
     */
    private boolean to_subscribe;
    /**
     * Token from the login response, kept here so sync_favorites can send it.
     */
    private String token;

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        public final LoginFragment newInstance(LoginListener loginListener) {
            Bundle bundle = new Bundle();
            LoginFragment myFragment = new LoginFragment();
            myFragment.setListener(loginListener);
            myFragment.setArguments(bundle);
            return myFragment;
        }
    }

    public interface LoginListener {
        void onFinish();
    }

    /**
     * Private, so the only way in is newInstance.
     */
    private final void setListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public final boolean getOnClickLogin() {
        return onClickLogin;
    }

    public final void setOnClickLogin(boolean onClickLogin) {
        this.onClickLogin = onClickLogin;
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Email is requested because makeServerCall sends it to the server.
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        FragmentActivity activity = requireActivity();
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity);
        this.googleApiClient = builder.addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions).build();
        this.mySharedPreferences = MySharedPreferences.getInstance(getActivity());
        this.defaultObject = new DefaultObject(requireActivity());
        // Not cancelable, so the user can't close the loading dialog while a network call runs.
        SpotsDialog spotsDialog = new SpotsDialog(getActivity(), "Loading...");
        this.progressDialog = spotsDialog;
        spotsDialog.setCancelable(false);
        this.dbHelper = new DBHelper(getActivity());
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        if (this.snackbar != null) {
            this.snackbar.dismiss();
        }
        // A cancelled or failed login never reaches this call, so the listener is told only about
        // a completed login and sync.
        if (this.isLogged) {
            if (this.loginListener != null) {
                this.loginListener.onFinish();
            }
        }
        super.onDestroyView();
    }

    @Override // androidx.fragment.app.Fragment
    public void onResume() {
        super.onResume();
        // onActivityResult runs before onResume, so a sign-in failure flagged there is turned into
        // removal here, once the fragment is resumed.
        if (this.closeFragment) {
            try {
                FragmentManager fragmentManager = getFragmentManager();
                if (fragmentManager != null) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    // The fragment is first removed by a transaction and then the back stack is
                    // popped; any exception from either step is swallowed.
                    transaction.remove(this);
                    transaction.commit();
                }
                fragmentManager = getFragmentManager();
                if (fragmentManager != null) {
                    fragmentManager.popBackStack();
                }
            } catch (Exception unused) {
            }
        }
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        // Not attached here, because the fragment manager attaches the returned view itself.
        View view = layoutInflater.inflate(R.layout.login_fragment, viewGroup, false);
        // rootLayout is the anchor view for the network-failure snackbars.
        this.rootLayout = view.findViewById(R.id.parent);
        return view;
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        showDialog();
    }

    public final void showDialog() {
        // Wraps the activity in AppTheme2 so the dialog takes that style.
        ContextThemeWrapper themedContext = new ContextThemeWrapper(getActivity(), R.style.AppTheme2);
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(themedContext);
        View inflate = getLayoutInflater().inflate(R.layout.login_dialog, null);
        // Custom content view of the dialog
        builder.setView(inflate);
        ((SignInButton) inflate.findViewById(R.id.sign_in_button)).setOnClickListener(v -> startSignIn(this, inflate, v));
        // This also fires when startSignIn dismisses the dialog. onClickLogin is set before that
        // dismissal, so onLoginDialogDismiss keeps the fragment during sign-in.
        builder.setOnDismissListener(new DialogCancelHandler(this)::onCancel);
        AlertDialog dialog = builder.create();
        // Kept so startSignIn can dismiss the dialog after launching sign-in.
        this.alertDialog = dialog;
        dialog.show();
    }

    @Override // androidx.fragment.app.Fragment
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 1 matches the one startSignIn uses.
        if (requestCode == 1) {
            if (intent != null) {
                GoogleSignInResult signInResultFromIntent = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
                // A missing or failed result shows a toast and marks the fragment to close on the
                // next onResume.
                if (signInResultFromIntent == null || !signInResultFromIntent.isSuccess()) {
                    Toast.makeText(requireActivity(), "Unable to login!", Toast.LENGTH_SHORT).show();
                    this.closeFragment = true;
                    return;
                }
                GoogleSignInAccount signInAccount = signInResultFromIntent.getSignInAccount();
                if (signInAccount != null) {
                    makeServerCall(signInAccount);
                    return;
                }
                return;
            }
            // No data came back from the sign-in activity, which is handled the same way as a
            // failed result.
            Toast.makeText(getActivity(), "Unable to login!", Toast.LENGTH_SHORT).show();
            this.closeFragment = true;
        }
    }

    public final void makeServerCall(final GoogleSignInAccount googleSignInAccount) {
        this.progressDialog.show();
        // The same request object is reused for the sync, so each call sets its own action before
        // sending.
        this.defaultObject.setAction("login");
        this.defaultObject.setEmail(googleSignInAccount.getEmail());
        this.account_id = googleSignInAccount.getId();
        if (this.defaultObject != null) {
            this.defaultObject.setSubscribe_newsletter(this.to_subscribe);
        }
        this.defaultObject.setAccount_id(this.account_id);
        // The request runs on the io scheduler and the callbacks run on the main thread, so they
        // can touch dialogs and views.
        this.subscription = this.createService.login(this.defaultObject).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<LoginResponse>() {

            @Override // rx.Subscriber
            public void onError(Throwable throwable) {
                LoginFragment.this.progressDialog.dismiss();
                // The dialog is closed first so the retry snackbar isn't hidden behind it.
                LoginFragment.this.retry(googleSignInAccount);
            }

            @Override // rx.Subscriber
            public void onNext(LoginResponse loginResponse) {
                LoginFragment.this.progressDialog.dismiss();
                LoginResponse result = loginResponse.getResult();
                LoginFragment loginFragment = LoginFragment.this;
                // With no result, the token is null, and null is what gets saved and later sent by
                // the sync.
                loginFragment.token = result == null ? null : result.getToken();
                MainActivity.Companion.setNo_ads(result != null ? Boolean.valueOf(result.getNo_ads()).booleanValue() : false);
                MySharedPreferences mySharedPreferences = LoginFragment.this.mySharedPreferences;
                if (mySharedPreferences != null) {
                    // String.valueOf turns the flag into text, so true is saved as "true"; with no
                    // result the saved text is "null".
                    mySharedPreferences.add("no_ads", String.valueOf(result != null ? Boolean.valueOf(result.getNo_ads()) : null), "boolean");
                }
                LoginFragment.this.mySharedPreferences.add("account_id", googleSignInAccount.getId(), "string");
                LoginFragment.this.mySharedPreferences.add("token", LoginFragment.this.token, "string");
                // The login is recorded before the sync runs, so a sync failure still leaves these
                // values stored.
                LoginFragment.this.mySharedPreferences.add("isLogged", "true", "boolean");
                // Login feeds straight into the sync, which reads the account_id and token set
                // above.
                LoginFragment.this.sync_favorites();
            }

            @Override // rx.Subscriber
            public void onCompleted() {
                // All work happens in onNext, so completion needs nothing.
                return;
            }
        });
    }

    public final void sync_favorites() {
        this.progressDialog.show();
        this.defaultObject.setAction("sync_favorites");
        // These come from makeServerCall, so the sync depends on a login having run first.
        this.defaultObject.setAccount_id(this.account_id);
        this.defaultObject.setToken(this.token);
        this.subscription = this.createService.sync_favorites(this.defaultObject).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<SyncResponse>() {

            @Override // rx.Subscriber
            public void onError(Throwable throwable) {
                LoginFragment.this.progressDialog.dismiss();
                // This shows a snackbar whose RETRY calls only this method again, without logging
                // in again.
                LoginFragment.this.retry_syncing();
            }

            @Override // rx.Subscriber
            public void onNext(SyncResponse syncResponse) {
                LoginFragment.this.progressDialog.dismiss();
                List<SyncResponse.ListItems> list = syncResponse.getResult().getList();
                // One writable database is shared by every insert in the loop and closed after it.
                LoginFragment.this.database = LoginFragment.this.dbHelper.getWritableDatabase();
                // For each album, an album row is built from its aid and name, and then each of
                // its photos is added under it; two albums holding 3 and 0 photos give two
                // addFavoriteAlbum calls and three addFavorite calls.
                for (SyncResponse.ListItems album : list) {
                    ListItem listItem = new ListItem();
                    listItem.setAid(album.getAid());
                    listItem.setTitle(album.getName());
                    LoginFragment.this.dbHelper.addFavoriteAlbum(LoginFragment.this.database, listItem);
                    for (ListItem photo : album.getPhotos()) {
                        LoginFragment.this.dbHelper.addFavorite(LoginFragment.this.database, photo, listItem);
                    }
                }
                LoginFragment.this.database.close();
                // Set before the removal so the onDestroyView that removal leads to sees it and
                // calls onFinish.
                LoginFragment.this.isLogged = true;
                try {
                    FragmentManager fragmentManager = LoginFragment.this.getFragmentManager();
                    if (fragmentManager != null) {
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.remove(LoginFragment.this);
                        transaction.commit();
                    }
                    fragmentManager = LoginFragment.this.getFragmentManager();
                    if (fragmentManager != null) {
                        fragmentManager.popBackStack();
                    }
                } catch (Exception unused) {
                }
            }

            @Override // rx.Subscriber
            public void onCompleted() {
                return;
            }
        });
    }

    public final void retry_syncing() {
        if (getActivity() != null) {
            // The bar stays up until the user acts. RETRY reruns the sync with the stored
            // account_id and token.
            Snackbar snackbar = Snackbar.make(this.rootLayout, "Network Failure!", Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction("RETRY", v -> retrySyncFavorites(this, v));
            // Kept in the field so onDestroyView can dismiss it and a later failure can show it
            // again.
            this.snackbar = snackbar;
        }
        // Once the screen is gone there is no bar to show unless an earlier failure made one.
        if (this.snackbar != null) {
            this.snackbar.show();
        }
    }

    public final void retry(GoogleSignInAccount googleSignInAccount) {
        if (getActivity() != null) {
            // The bar stays up until the user acts. RETRY repeats the server login with the
            // same account.
            Snackbar snackbar = Snackbar.make(this.rootLayout, "Network Failure!", Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction("RETRY", v -> retryServerCall(this, googleSignInAccount, v));
            // Replaces any earlier bar, so only the newest RETRY action stays reachable through
            // the field.
            this.snackbar = snackbar;
        }
        // Once the screen is gone there is no bar to show unless an earlier failure made one.
        if (this.snackbar != null) {
            this.snackbar.show();
        }
    }

    /**
     * The check box is read from the dialog view at click time, the sign-in activity starts only
     * while an activity is attached, and the dialog is dismissed either way.
     */
    private static final void startSignIn(LoginFragment loginFragment, View dialogView, View button) {
        loginFragment.setOnClickLogin(true);
        loginFragment.to_subscribe = ((CheckBox) dialogView.findViewById(R.id.check_box)).isChecked();
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(loginFragment.googleApiClient);
        if (loginFragment.getActivity() != null) {
            loginFragment.startActivityForResult(signInIntent, 1);
        }
        AlertDialog dialog = loginFragment.alertDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * RETRY handler for the sync; it repeats the sync with the stored account_id and token.
     */
    private static final void retrySyncFavorites(LoginFragment loginFragment, View view) {
        loginFragment.sync_favorites();
    }

    // Leaves the screen when the dialog closes without a sign-in attempt
    static final void onLoginDialogDismiss(LoginFragment loginFragment, DialogInterface dialogInterface) {
        // This path only pops the back stack, with no remove transaction as the other exit paths
        // use.
        if (!loginFragment.getOnClickLogin()) {
            FragmentManager fragmentManager = loginFragment.getFragmentManager();
            if (fragmentManager != null) {
                fragmentManager.popBackStack();
            }
        }
    }

    /**
     * RETRY handler for the login; it resends the same account, with no new Google sign-in.
     */
    private static final void retryServerCall(LoginFragment loginFragment, GoogleSignInAccount googleSignInAccount, View view) {
        loginFragment.makeServerCall(googleSignInAccount);
    }
}
