package de.mirorix.community;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.AppConfig2;
import de.mirorix.bundles.LoginData;
import de.mirorix.framework.ActivityResults;
import de.mirorix.ui.SingleFragmentActivity;

/**
 * Login and registration host. It shows the account screens (intro, login, register, request
 * password, new password, welcome) and drives the retained CommunityFragment, which runs the
 * requests and reports back through ActionListener.
 * <p>
 * Extra "FIRST_FRAGMENT" (LoginMode) picks the first screen; without it the intro is shown, or the
 * stored login is used at once when it allows an automatic login. The links the server mails,
 * "&lt;scheme&gt;://community/activate" and "&lt;scheme&gt;://community/resetpassword?hash=..", open the
 * login screen and the new password screen.
 * <p>
 * Started for a result, a successful login finishes with RESULT_OK; otherwise it opens the
 * profile.
 */
public class CommunityActivity extends SingleFragmentActivity implements AccountActionListener, ActionListener {

	private CommunityFragment	communityFragment;
	private CommunityBundles	communityBundles;
	/**
	 * The register form as last handed over, shown again when the register screen returns.
	 */
	private Bundle				registerData;

	private static String createdIn() {
		return AppConfig2.getSessionProvider().getProjectId();
	}

	private static String uriScheme() {
		return AppConfig2.getSessionProvider().getUriScheme();
	}

	private CommunityFragment getCommunityFragment() {
		if (communityFragment == null) {
			communityFragment = findFragmentByClass(CommunityFragment.class);
		}
		return communityFragment;
	}

	private Bundle loginArguments() {
		final Bundle args = new Bundle();
		args.putParcelable("loginData", communityBundles.getLoginData());
		return args;
	}

	/**
	 * The register form as last handed over; the register screen needs a bundle.
	 */
	private Bundle registerArguments() {
		return registerData != null ? new Bundle(registerData) : new Bundle();
	}

	private static <T extends Fragment> T withArguments(final T fragment, final Bundle args) {
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Picks the first screen: a mailed link, then the requested mode, then an automatic login.
	 */
	private void showFirstScreen(final Intent intent) {
		final Uri link = intent != null ? intent.getData() : null;
		final Object mode = intent != null ? intent.getSerializableExtra("FIRST_FRAGMENT") : null;

		if (link != null && "community".equals(link.getHost()) && link.getPath() != null
				&& link.getPath().startsWith("/resetpassword")) {
			final Bundle args = new Bundle();
			args.putString("hash", link.getQueryParameter("hash"));
			replaceFragment(withArguments(new NewPasswordFragment(), args));
		} else if (link != null && "community".equals(link.getHost())) {
			// the account has been activated: log in now
			replaceFragment(withArguments(new CommunityLoginFragment(), loginArguments()));
		} else if (mode == LoginMode.LOGIN) {
			replaceFragment(withArguments(new CommunityLoginFragment(), loginArguments()));
		} else if (mode == LoginMode.REGISTER) {
			replaceFragment(withArguments(new RegisterFragment(), registerArguments()));
		} else if (communityBundles.getLoginData().canAutoLogin()) {
			replaceFragment(withArguments(new LoginHostFragment(), loginArguments()));
		} else {
			replaceFragment(new IntroFragment());
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Community);

		communityBundles = new CommunityBundles();
		if (savedInstanceState != null) {
			registerData = savedInstanceState.getBundle("registerData");
			final CommunityBundles saved = savedInstanceState.getParcelable("communityBundles");
			if (saved != null) {
				communityBundles = saved;
			}
		} else {
			communityFragment = new CommunityFragment();
			addFragment(communityFragment);
			showFirstScreen(getIntent());
		}
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (intent.getData() != null) {
			showFirstScreen(intent);
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		outState.putBundle("registerData", registerData);
		outState.putParcelable("communityBundles", communityBundles);
		super.onSaveInstanceState(outState);
	}

	// -- requests from the account screens ----------------------------------------------------

	@Override
	public void autoLogin(final LoginData loginData) {
		communityBundles.saveLoginData(loginData);
		getCommunityFragment().login(loginData);
	}

	@Override
	public void login(final LoginData loginData) {
		// only keeps the input; the login button sends it
		if (loginData != null) {
			communityBundles.setLoginData(loginData);
		}
	}

	@Override
	public void onRegisterSuccess(final LoginData loginData) {
		// the stored login allows an automatic login
		getCommunityFragment().autoLogin(loginData);
	}

	@Override
	public void onChangePasswordRequested() {
		pushFragment(withArguments(new RequestPasswordFragment(), loginArguments()));
	}

	@Override
	public void requestNewPassword(final String username) {
		getCommunityFragment().resetPassword(username, uriScheme());
	}

	@Override
	public void changePassword(final Bundle passwordData) {
		getCommunityFragment().changePassword(passwordData);
	}

	@Override
	public void register(final Bundle registerData) {
		this.registerData = registerData;
		getCommunityFragment().prepareRegistration(registerData, uriScheme(), createdIn());
	}

	@Override
	public void storeRegisterData(final Bundle registerData) {
		this.registerData = registerData;
	}

	@Override
	public void requestConfirmation() {
		getCommunityFragment().sendActivationEmail();
	}

	// -- screens --------------------------------------------------------------------------------

	/**
	 * The intro's register button, and a mail address that is registered already.
	 */
	@Override
	public void clearRoute() {
		if (findFragmentByClass(RegisterFragment.class) == null || !findFragmentByClass(RegisterFragment.class).isResumed()) {
			pushFragment(withArguments(new RegisterFragment(), registerArguments()));
		}
	}

	/**
	 * The intro's login button.
	 */
	@Override
	public void hideLoading() {
		pushFragment(withArguments(new CommunityLoginFragment(), loginArguments()));
	}

	@Override
	public void showLoginScreen(final Bundle bundle) {
		replaceFragment(withArguments(new CommunityLoginFragment(), bundle != null ? bundle : loginArguments()));
	}

	@Override
	public void showRegisterScreen(final Bundle bundle) {
		replaceFragment(withArguments(new RegisterFragment(), bundle != null ? bundle : registerArguments()));
	}

	@Override
	public void showPasswordReset(final Bundle bundle) {
		pushFragment(withArguments(new RequestPasswordFragment(), bundle != null ? bundle : loginArguments()));
	}

	/**
	 * The registration form is valid: send it.
	 */
	@Override
	public void showIntro() {
		getCommunityFragment().register();
	}

	/**
	 * The account waits for its activation (registered, or not yet activated).
	 */
	@Override
	public void showDashboard() {
		replaceFragment(new WelcomeFragment());
	}

	/**
	 * The stored login did not work: log in by hand.
	 */
	@Override
	public void showPasswordChanged() {
		showLoginScreen(null);
	}

	/**
	 * A new password has been set.
	 */
	@Override
	public void showActivation() {
		showLoginScreen(null);
	}

	/**
	 * The mail to reset the password has been sent.
	 */
	@Override
	public void showNewsletter() {
		showLoginScreen(null);
	}

	@Override
	public void showTerms() {
		showRegisterScreen(registerData);
	}

	/**
	 * Logged in.
	 */
	@Override
	public void dismissDialog() {
		if (getCallingActivity() != null) {
			ActivityResults.setOkResultIfCalled(this);
			finish();
		} else {
			getCommunityFragment().openNavigation();
		}
	}

	@Override
	public void onLoginSuccess(final LoginData loginData) {
		dismissDialog();
	}

	@Override
	public void showLoggedIn(final LoginData loginData) {
		dismissDialog();
	}

	@Override
	public void showProfile() {
		getCommunityFragment().openNavigation();
	}

	/**
	 * Opens the profile built by CommunityFragment.openNavigation (off the UI thread) and closes
	 * the login.
	 */
	@Override
	public void openExternalIntent(final Intent intent) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (intent != null) {
					startActivity(intent);
				}
				finish();
			}
		});
	}

	@Override
	public void showMessage(final int messageId) {
		showErrorMessage(messageId);
	}

	@Override
	public void onProgress(final int messageId) {
		showErrorMessage(messageId);
	}

	@Override
	public void showError(final String message) {
		showMessageText(message);
	}
}
