/*
 * Builds and drives the settings screen: once the view exists it reads stored preferences and the
 * object store, fills the labels, switches and the list of available AV terminals, and connects
 * click, checked-change and text listeners back to this panel. Switch changes and the forwarding
 * URL go straight to PreferenceUtil as they happen. App user login goes through
 * ProtocolService.authenticate, and its ResultReceiver updates preferences and the UI. AV terminal
 * login and logout are sent as commands with no receiver, and the shown AV user is refreshed later
 * by an AvTerminalOnLoggedUserUpdate event. mPopupWindow tracks the most recent popup, and each
 * new popup replaces it.
 */
package it.obderix.sealux.panels.settings;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.activities.BaseActivity;
import it.obderix.sealux.activities.server.SetupActivity;
import it.obderix.sealux.events.AvObjectUpdate;
import it.obderix.sealux.events.AvTerminalOnLoggedUserUpdate;
import it.obderix.sealux.events.DeckChoosingEvent;
import it.obderix.sealux.events.SupermanModeUpdate;
import it.obderix.sealux.helpers.i18nmanager.OnTranslate;
import it.obderix.sealux.helpers.popups.MessagePopup;
import it.obderix.sealux.helpers.popups.TextPopup;
import it.obderix.sealux.helpers.popups.listener.TextPopupListener;
import it.obderix.sealux.objects.AVTerminal;
import it.obderix.sealux.objects.Area;
import it.obderix.sealux.objects.Panel;
import it.obderix.sealux.panels.BasePanel;
import it.obderix.sealux.protocol.ProtocolCommand;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.protocol.generic.PCmdAck;
import it.obderix.sealux.protocol.generic.PCmdAuthenticate;
import it.obderix.sealux.protocol.multimedia.PCmdAVTerminalLogin;
import it.obderix.sealux.protocol.multimedia.PCmdAVTerminalLogout;
import it.obderix.sealux.storage.PreferenceUtil;
import it.obderix.sealux.utils.SoftKeyboardUtils;
import it.obderix.sealux.utils.VisibilityUtil;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One fragment acts as the click, switch and text-watcher listener for its own views, so each
 * callback below separates its sources by view id.
 */
public class SettingsPanel extends BasePanel implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, TextWatcher {

	private static Logger Log = LoggerFactory.getLogger(SettingsPanel.class.getSimpleName());
	/**
	 * Debug output appears only when ArcaApp.ENABLE_LOGS_LAYOUT is set, while ERROR always logs.
	 */
	private static void DEBUG(String string) { if (ArcaApp.ENABLE_LOGS_LAYOUT) { Log.debug(string); } }
	private static void ERROR(String string) { Log.error(string); }
	private static void ERROR(String string, Throwable throwable) { Log.error(string, throwable); }

	private TextView tv_select_area;
	private TextView tv_av_user;
	private TextView tv_user_login;
	private LinearLayout mAvailableAVTerminalContainer;
	private TextView tv_area_terminal;
	private Button btn_av_user_login;
	private Button btn_av_user_cancel;
	private SwitchCompat sw_remember_area;
	private SwitchCompat sw_screen_power_audio_play;
	private View mView;
	private SwitchCompat sw_enable_http_forwarding;
	private EditText sw_http_forwarding_url;
	private TextView tv_reload_av_content;
	/**
	 * Only the most recently shown popup is held here, so dismissPopup can close that one and none
	 * shown before it.
	 */
	private PopupWindow mPopupWindow;
	/**
	 * Read again on each inflate from the stored area id; when the store has no such area it stays
	 * null, and the area label and the terminal list are left unfilled.
	 */
	private Area mArea;
	private View panel_supermane_view;
	private SwitchCompat sw_superman_mode;
	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the panel, and
	 * authentication results are delivered on that thread.
	 */
	private Handler handler = new Handler();

	public SettingsPanel() {}
	/**
	 * Stores the panel object and puts the constant layout id into the arguments under
	 * "item_layout_id_arg".
	 */
	public static SettingsPanel newInstance(Panel panel) {
		SettingsPanel fragment = new SettingsPanel();
		fragment.setPanelObject(panel);
		Bundle args = new Bundle(1);
		args.putInt("item_layout_id_arg", fragment.getLayoutId());
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_settings;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Any throwable during inflation or registration is logged and swallowed, so the panel can
		// stay partly wired; if inflateLayout throws, the EventBus registration is skipped too.
		try {
			mView = view;
			inflateLayout(mView);
			EventBus.getDefault().register(this);
		} catch (Throwable e) {
			ERROR("Exception while creating panel", e);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Detaching the watcher stops later text changes on this field from writing to preferences
		// once the panel is gone.
		sw_http_forwarding_url.removeTextChangedListener(this);
		SoftKeyboardUtils.hideSoftKeyboard(getActivity());
	}

	@Override
	protected void inflateLayout(View view) {
		super.inflateLayout(view);
		// The init helpers called below look views up through mView, so onViewCreated must assign
		// mView before it calls this method.
		mArea = ObjectStore.get().getAreaById(PreferenceUtil.getSelectedAreaId());
		mAvailableAVTerminalContainer = (LinearLayout) view.findViewById(R.id.available_av_terminals_container);
		tv_user_login = (TextView) view.findViewById(R.id.tv_user_login);

		// An empty stored user name means no one is logged in, so the anonymous label is shown
		// instead.
		if(PreferenceUtil.getLoggedUser().equals("")){
			tv_user_login.setText(getResources().getText(R.string.settingsPage_avterm_anonymous));
		} else {
			tv_user_login.setText(PreferenceUtil.getLoggedUser());
		}
		btn_av_user_login = (Button) view.findViewById(R.id.btn_av_user_login);
		btn_av_user_cancel = (Button) view.findViewById(R.id.btn_av_user_cancel);

		sw_remember_area = (SwitchCompat) view.findViewById(R.id.sw_remember_area);
		// The listener is attached before setChecked, so restoring a stored value that differs
		// from the layout default fires onCheckedChanged, which writes the same value back.
		sw_remember_area.setOnCheckedChangeListener(this);
		sw_remember_area.setChecked(PreferenceUtil.getRememberArea());
		sw_screen_power_audio_play = (SwitchCompat) view.findViewById(R.id.sw_screen_power_audio_play);
		sw_screen_power_audio_play.setOnCheckedChangeListener(this);
		sw_screen_power_audio_play.setChecked(PreferenceUtil.getForceAudioPlay());

		// Reloading AV content has its own listener and does not pass through onClick(View).
		view.findViewById(R.id.tv_reload_av_content_container).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onReloadAVContent();
			}
		});

		view.findViewById(R.id.settings_area).setOnClickListener(this);
		btn_av_user_cancel.setOnClickListener(this);

		tv_select_area = (TextView) view.findViewById(R.id.tv_select_area);
		tv_av_user = (TextView) view.findViewById(R.id.tv_av_user);
		if (mArea != null) {
			// The area name arrives through a translation callback, so the label may be filled
			// after this method has returned.
			ArcaApp.get().getI18NManager().getAreaString(mArea, new OnTranslate(this) {
				@Override
				public void translated(String result) {
					tv_select_area.setText(result);
				}
			});
		}
		tv_area_terminal = (TextView) view.findViewById(R.id.tv_area_terminal);
		tv_area_terminal.setText(getSelectedTerminalId());

		// These run after the fields above are bound, because they write to tv_av_user and
		// tv_user_login and read mArea.
		updateAVLoggedUser();
		updateTerminalsList();
		initUserAuthField();
		initAVClientAuthField();
		initServerField();

		view.findViewById(R.id.settings_send_logs).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArcaApp.get().sendLogsViaMail(getActivity());
			}
		});

		view.findViewById(R.id.settings_privacy_policy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					BaseActivity activity = (BaseActivity)getActivity();
					activity.openPrivacyPolicyPage();
				} catch (Throwable e) {
					ERROR("Cannot open privacy policy page", e);
				}
			}
		});

		panel_supermane_view = view.findViewById(R.id.settings_panel_superman);
		sw_superman_mode = (SwitchCompat) view.findViewById(R.id.sw_superman_mode);
		// Attaching the listener first means that when updateSupermanPanel changes the switch,
		// onCheckedChanged stores the same value and calls updateSupermanPanel again; the second
		// setChecked changes nothing, so it stops there, having posted SupermanModeUpdate twice.
		sw_superman_mode.setOnCheckedChangeListener(this);
		updateSupermanPanel();

		sw_enable_http_forwarding = (SwitchCompat) view.findViewById(R.id.sw_enable_http_forward);
		// Here setChecked runs before the listener is attached, so restoring the stored state
		// writes nothing back.
		sw_enable_http_forwarding.setChecked(PreferenceUtil.enablePortForwarding());
		sw_enable_http_forwarding.setOnCheckedChangeListener(this);
		sw_http_forwarding_url = (EditText) view.findViewById(R.id.sw_http_forward_url);
		// The stored URL is set before the watcher is added, so filling the field does not write
		// it back to preferences.
		sw_http_forwarding_url.setText(PreferenceUtil.portForwardingUrl());

		sw_http_forwarding_url.addTextChangedListener(this);
	}

	private void initServerField() {
		// Shows the stored server address when there is one; tapping opens SetupActivity and
		// finishes the current activity, so returning from setup does not land back here.
		View setServerView = mView.findViewById(R.id.change_server);
		final TextView serverAddress = (TextView) mView.findViewById(R.id.change_server_text);
		String serverString = PreferenceUtil.getServerAddress();
		if (serverString != null) {
			serverAddress.setText(serverString);
		}

		setServerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), SetupActivity.class);
				startActivity(intent);
				getActivity().finish();
			}
		});
	}

	private void initUserAuthField() {
		// authField is the collapsed row and authOpenField the login form; toggleLoginViews swaps
		// which of the two is shown.
		final View authField = mView.findViewById(R.id.settings_user_field);
		final View authOpenField = mView.findViewById(R.id.settings_user_login_field);

		final TextView loginField = (TextView) mView.findViewById(R.id.et_user_name);
		final TextView passField = (TextView) mView.findViewById(R.id.et_user_password);

		// The fields are pre-filled with the stored credentials, which are empty strings after a
		// logout.
		loginField.setText(PreferenceUtil.getLoggedUser());
		passField.setText(PreferenceUtil.getLoggedPasswd());

		authField.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// When a user is stored, tapping the row asks for logout confirmation; otherwise
				// it opens the login form.
				if (!PreferenceUtil.getLoggedUser().equals("")) {
					showLogoutPopup(new TextPopupListener() {
						@Override
						public void onOK(View view, String value, int requestCode) {
							// The confirmation is closed first because showLoggedOutPopup replaces
							// mPopupWindow, and dismissing afterwards would close the new message
							// instead.
							dismissPopup();
							showLoggedOutPopup();
							// Credentials are cleared before switchUser, so the activity sees the
							// anonymous state.
							PreferenceUtil.setLoggedUser("");
							PreferenceUtil.setLoggedPasswd("");
							((BaseActivity) getActivity()).switchUser();
						}

						@Override
						public void onCancel(View view) {
							dismissPopup();
						}
					});
				} else {
					toggleLoginViews(authField, authOpenField);
				}
			}
		});

		final Button loginButton = (Button) mView.findViewById(R.id.btn_user_login);
		final Button cancelButton = (Button) mView.findViewById(R.id.generic_user_cancel);

		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The credentials are read from the fields when the button is pressed, not when
				// the form opens.
				String user = loginField.getText().toString();
				String passwd = passField.getText().toString();

				tryAuthenticateUser(user, passwd);
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleLoginViews(authField, authOpenField);
			}
		});
	}

    /**
     * The dismiss listeners also call this method, and PopupWindow.dismiss returns early when the
     * window is no longer showing, so a repeated call does nothing.
     */
    private void dismissPopup() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    private void tryAuthenticateUser(final String user, final String passwd) {
		// If either the user or the password is empty, the method does nothing: no request is sent
		// and the form stays open.
		boolean enableAuth = !TextUtils.isEmpty(user) &&
			!TextUtils.isEmpty(passwd);

		if (enableAuth) {
			// Hidden credentials that unlock superman mode locally
			if (user.compareTo("666") == 0 && passwd.compareTo("102611") == 0) {
				// This branch sends no request: it clears both fields, turns superman mode on,
				// shows its panel, hides the keyboard and collapses the form.
				View authField = mView.findViewById(R.id.settings_user_field);
				View authOpenField = mView.findViewById(R.id.settings_user_login_field);
				TextView loginField = (TextView) mView.findViewById(R.id.et_user_name);
				TextView passField = (TextView) mView.findViewById(R.id.et_user_password);
				loginField.setText("");
				passField.setText("");
				PreferenceUtil.setSupermanMode(true);
				updateSupermanPanel();
				SoftKeyboardUtils.hideSoftKeyboard(getActivity());
				toggleLoginViews(authField, authOpenField);
			} else {
				// The receiver runs on the handler's thread when the protocol service reports
				// back, and the user and password are passed as the last arguments.
				ProtocolService.authenticate(new ResultReceiver(handler) {
					@Override
					protected void onReceiveResult(int resultCode, Bundle data) {
						boolean result = false;
						// A missing list is only logged, and an empty list returns as well, so in
						// both cases the form stays as it was.
						ArrayList<ProtocolCommand> commands = data.getParcelableArrayList("commands");

						if (commands == null) {
							if (ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("onReceiveResult(): empty commands");
							return;
						}

						if (commands.size() == 0) return;

						// Only the first received command is evaluated
						ProtocolCommand command = commands.get(0);

						if (ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("Authenticate operation received command: " + command);

						// A PCmdAuthenticate reply means success, and the user and password saved
						// are the ones from the reply, not the typed ones.
						if (command instanceof PCmdAuthenticate) {
							if (ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("auth ok:" + data);
							result = true;
							PCmdAuthenticate pCmdAuthenticate = (PCmdAuthenticate) command;
							PreferenceUtil.setLoggedUser(pCmdAuthenticate.getUser());
							PreferenceUtil.setLoggedPasswd(pCmdAuthenticate.getPasswd());
							// A settings panel left meanwhile keeps the login and shows nothing
							if (!isAdded()) return;
							// The success message is formatted with the user name that the reply
							// returned.
							MessagePopup messagePopup = MessagePopup.newInstance(getResources().getString(R.string.avterm_auth_feedback), getResources().getString(R.string.device_auth_feedback_user, pCmdAuthenticate.getUser()), R.string.generic_user_ack, new TextPopupListener() {
								@Override
								public void onOK(View view, String value, int requestCode) {
									dismissPopup();
								}

								@Override
								public void onCancel(View view) {
									dismissPopup();
								}
							});
							// Setting focusable with a transparent background drawable lets a
							// touch outside close the popup.
							mPopupWindow = new PopupWindow(messagePopup.createView(getContext()), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							mPopupWindow.setOutsideTouchable(true);
							mPopupWindow.setFocusable(true);
							mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
							mPopupWindow.showAtLocation(mRoot, Gravity.CENTER, 0, 0);
							mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
								@Override
								public void onDismiss() {
									dismissPopup();
								}
							});
						} else if (command instanceof PCmdAck) {
							// A PCmdAck reply counts as failure and clears any stored credentials;
							// any other command type leaves preferences unchanged but still
							// refreshes the label and collapses the form below.
							if (ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("auth error:" + data);
							PreferenceUtil.setLoggedUser("");
							PreferenceUtil.setLoggedPasswd("");
						}

						// After a reply that is not a success, a detached panel skips the UI work,
						// since getResources and the views need an attached fragment.
						if (!isAdded()) return;
						if(PreferenceUtil.getLoggedUser().equals("")){
							tv_user_login.setText(getResources().getText(R.string.settingsPage_avterm_anonymous));
						} else {
							tv_user_login.setText(PreferenceUtil.getLoggedUser());
						}
						// The form is collapsed by setting visibility directly, not through
						// toggleLoginViews, so it is closed whatever its state was.
						View authField = mView.findViewById(R.id.settings_user_field);
						View authOpenField = mView.findViewById(R.id.settings_user_login_field);
						authField.setVisibility(View.VISIBLE);
						authOpenField.setVisibility(View.GONE);

						if (result) {
							((BaseActivity) getActivity()).switchUser();
						}
					}
				}, user, passwd);
			}

		}
	}

	private void initAVClientAuthField() {
		// Same two-view scheme as the app login, applied to the selected AV terminal in the
		// selected area.
		final View authField = mView.findViewById(R.id.settings_av_client_field);
		final View authOpenField = mView.findViewById(R.id.settings_av_client_auth_field);

		authField.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				AVTerminal selectedAvTerminal = ObjectStore.get().getAVTerminalByAreaId(ObjectStore.get().getSelectedAVTerminal(), ObjectStore.get().getSelectedAreaId());

				// A logout is offered only when the selected terminal is found and reports a
				// non-empty logged user; otherwise the login form is opened.
				if (selectedAvTerminal != null && !selectedAvTerminal.getLoggeduser().equals("")){
					showLogoutPopup(new TextPopupListener() {
						@Override
						public void onOK(View view, String value, int requestCode) {
							dismissPopup();
							showLoggedOutPopup();

							// The terminal is looked up again when OK is pressed, because the
							// selection can change while the confirmation is open.
							AVTerminal selectedAvTerminal = ObjectStore.get().getAVTerminalByAreaId(ObjectStore.get().getSelectedAVTerminal(), ObjectStore.get().getSelectedAreaId());

							// The logout is sent with no receiver, so this panel gets no reply;
							// the label changes only through a later AvTerminalOnLoggedUserUpdate
							// event.
							ProtocolService.sendCommand(null, new PCmdAVTerminalLogout(ObjectStore.get().getSelectedAVTerminal(), selectedAvTerminal.getLoggeduser()));
						}

						@Override
						public void onCancel(View view) {
							dismissPopup();
						}
					});
				} else {
					toggleLoginViews(authField, authOpenField);
				}
			}
		});

		final Button loginButton = (Button) mView.findViewById(R.id.btn_av_user_login);
		final Button cancelButton = (Button) mView.findViewById(R.id.btn_av_user_cancel);

		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A login is sent only while the form is open; in both cases the views are then
				// toggled, so pressing the button with the form closed just opens it.
				boolean sendLogin = authOpenField.getVisibility() == View.VISIBLE;
				if (sendLogin) {
					TextView loginField = (TextView) mView.findViewById(R.id.et_av_login);
					TextView passField = (TextView) mView.findViewById(R.id.et_av_password);
					String login = loginField.getText().toString();
					String password = passField.getText().toString();
					// Like the logout, the login is sent with no receiver and targets the terminal
					// id selected in the store.
					ProtocolService.sendCommand(null, new PCmdAVTerminalLogin(ObjectStore.get().getSelectedAVTerminal(), login, password, "False"));
				}
				toggleLoginViews(authField, authOpenField);
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleLoginViews(authField, authOpenField);
			}
		});
	}

	private void toggleLoginViews(View authField, View authOpenField) {
		// The collapsed row being visible means the form is closed and should open; otherwise the
		// form closes and the keyboard is hidden.
		final boolean open = authField.getVisibility() == View.VISIBLE;
		VisibilityUtil.gone(authField).orVisibleIf(!open);
		VisibilityUtil.gone(authOpenField).orVisibleIf(open);

		if (!open) {
			SoftKeyboardUtils.hideSoftKeyboard(getContext(), authField);
		}
	}

	private String getSelectedTerminalId() {
		int avTerminalId = PreferenceUtil.getSelectedTerminalId();
		// Any id above zero is shown as a number, for example 7 becomes "7"; zero or a negative id
		// shows the "none" text.
		return avTerminalId > 0 ? avTerminalId + "" : getContext().getString(R.string.settings_available_av_terminal_none);
	}

	private void updateAVLoggedUser() {
		// There are three outcomes: no matching terminal leaves the label empty, an empty user
		// shows the anonymous text, and any other user is shown by name.
		AVTerminal selectedTerminal = ObjectStore.get().getAVTerminalByAreaId(ObjectStore.get().getSelectedAVTerminal(), ObjectStore.get().getSelectedAreaId());
		if(selectedTerminal != null){
			if(selectedTerminal.getLoggeduser().equals("")){
				tv_av_user.setText(getResources().getText(R.string.settingsPage_avterm_anonymous));
			} else {
				tv_av_user.setText(selectedTerminal.getLoggeduser());
			}
		} else {
			tv_av_user.setText("");
		}
	}

	private void updateTerminalsList() {
		// There is nothing to build while detached or before the container and area exist, which
		// can happen when updateView runs early.
		if (getContext() == null) return;
		if (mAvailableAVTerminalContainer == null || mArea == null) return;
		// The list is rebuilt from scratch on every call, so each row's isChecked and click
		// behaviour reflect the selection at build time.
		mAvailableAVTerminalContainer.removeAllViews();
		int selectedAVTerminal = ObjectStore.get().getSelectedAVTerminal();
		ArrayList<AVTerminal> terminals = new ArrayList<>();
		for (AVTerminal terminal : ObjectStore.get().getAVTerminalsByAreaId(mArea.getAreaId())) {
			// Terminals not flagged isInList are left out, and the "none" view is shown when
			// nothing remains.
			if (!terminal.isInList()) continue;
			terminals.add(terminal);
		}

		VisibilityUtil.gone(mView.findViewById(R.id.available_av_terminals_none)).orVisibleIf(terminals.isEmpty());
		LayoutInflater inflater = LayoutInflater.from(getContext());
		boolean firstTerminal = true;
		for (final AVTerminal terminal : terminals) {

			View view = inflater.inflate(R.layout.settings_av_terminal_item, null,false);
			// When exactly one terminal is listed it is selected on every rebuild, and each
			// selection posts an AvObjectUpdate.
			if (terminals.size() == 1) {
				setSelectedTerminal(terminal);
			}
			final boolean isChecked = selectedAVTerminal == terminal.getOid();
			TextView avTerminalName = (TextView) view.findViewById(R.id.terminal_name);
			avTerminalName.setText(terminal.getDesc());
			View terminalTick = view.findViewById(R.id.terminal_tick);

			VisibilityUtil.gone(terminalTick).orVisibleIf(isChecked);
			TextView avTerminalUnreachable = (TextView) view.findViewById(R.id.terminal_unreachable);

			// firstTerminal becomes false as soon as a listed terminal is the current selection,
			// or any terminal has no IP address.
			if (isChecked && firstTerminal) {
				firstTerminal = false;
			}
			// A terminal without an IP address shows as unreachable and its tick is hidden, even
			// if it is the current selection.
			if (terminal.noIpAddress()) {
				avTerminalUnreachable.setVisibility(View.VISIBLE);
				terminalTick.setVisibility(View.GONE);
				firstTerminal = false;
			} else {
				avTerminalUnreachable.setVisibility(View.GONE);
			}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the row that is already selected does nothing; any other row selects
					// its terminal and rebuilds the list through updateView.
					if (isChecked) return;

					setSelectedTerminal(terminal);
					updateView();
				}
			});
			mAvailableAVTerminalContainer.addView(view);
		}
		// For example, with two reachable terminals A and B and a stored selection that matches
		// neither, the flag is still true here, so A is ticked and selected; had B lacked an IP,
		// nothing would be chosen.
		if (terminals.size() > 0 && firstTerminal) {
			View view = mAvailableAVTerminalContainer.getChildAt(0);
			View terminalTick = view.findViewById(R.id.terminal_tick);
			terminalTick.setVisibility(View.VISIBLE);
			setSelectedTerminal(terminals.get(0));
		}

		View view = mView.findViewById(R.id.available_av_terminals_options_container);
		view.setVisibility(terminals.size() > 0 ? View.VISIBLE : View.GONE);
	}



	private void onReloadAVContent() {
		// the library's lists are dropped, and fetched anew when shown next
		ArcaApp.get().getBrowseAVManager().deinit();
	}

	private void showLogoutPopup(TextPopupListener listener){
		// The popup uses the title and message strings with yes and no buttons, and the listener
		// passed in decides what each answer does.
		TextPopup textPopup = TextPopup.newInstance(
				getResources().getString(R.string.settings_page_logout_title),
				getResources().getString(R.string.settings_page_logout_message),
				null,
				null,
				65536,
				R.string.generic_user_yes,
				R.string.generic_user_no,
				-1 ,
				listener);

		mPopupWindow = new PopupWindow(textPopup.createView(getContext()), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mPopupWindow.showAtLocation(mRoot, Gravity.CENTER, 0, 0);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				dismissPopup();
			}
		});
	}

	private void showLoggedOutPopup(){
		// Resets the app login label and fields even when reached from the AV terminal logout,
		// then shows the anonymous feedback message.
		tv_user_login.setText(getResources().getText(R.string.settingsPage_avterm_anonymous));
		TextView loginField = (TextView) mView.findViewById(R.id.et_user_name);
		TextView passField = (TextView) mView.findViewById(R.id.et_user_password);
		loginField.setText("");
		passField.setText("");

		MessagePopup messagePopup = MessagePopup.newInstance(
				getResources().getString(R.string.avterm_auth_feedback),
				getResources().getString(R.string.device_auth_feedback_anonymous),
				R.string.generic_user_ack,
				new TextPopupListener() {
					@Override
					public void onOK(View view, String value, int requestCode) {
						dismissPopup();
					}

					@Override
					public void onCancel(View view) {
						dismissPopup();
					}
				});

		mPopupWindow = new PopupWindow(messagePopup.createView(getContext()), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mPopupWindow.showAtLocation(mRoot, Gravity.CENTER, 0, 0);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				dismissPopup();
			}
		});

		// With clipping turned off, the popup may extend past the screen edges.
		mPopupWindow.setClippingEnabled(false);
	}

	private void setSelectedTerminal(AVTerminal terminal) {
		// A terminal without an IP address is not passed to the group handler, but AvObjectUpdate
		// is still posted so listeners refresh.
		if (!terminal.noIpAddress()) {
			ArcaApp.get().getCfgManager().getAVTerminalsGroupHandler().selectAVTerminal(terminal);
		}
		EventBus.getDefault().post(new AvObjectUpdate());
	}

	private void updateSupermanPanel() {
		// Posts the change before updating this panel, then syncs the switch and the visibility of
		// the superman section with the stored flag.
		EventBus.getDefault().post(new SupermanModeUpdate());
		sw_superman_mode.setChecked(PreferenceUtil.isSupermanMode());
		panel_supermane_view.setVisibility(PreferenceUtil.isSupermanMode() ? View.VISIBLE : View.GONE);
	}


	@Override
	protected void updateView() {
		super.updateView();
		updateTerminalsList();
		// tv_area_terminal is null until inflateLayout has run, so an early call still rebuilds
		// nothing and skips the label.
		if(tv_area_terminal!=null){
			tv_area_terminal.setText(getSelectedTerminalId());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btn_av_user_cancel: {
				onChooseAreaClick();
			} break;
			case R.id.settings_area: {
				// Tapping the area row opens the area chooser only while the panels manager allows
				// switching areas.
				if (ArcaApp.get().getPanelsManager().isAreaSwitchEnabled()) {
					onChooseAreaClick();
				}
			} break;
		}
	}

	private void onChooseAreaClick() {
		// Posts a DeckChoosingEvent that also tells whether this panel is shown as a popup.
		EventBus.getDefault().post(new DeckChoosingEvent(true, isPopup));
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each switch writes its own preference right away; only the superman switch also
		// refreshes the screen.
		switch (buttonView.getId()) {
			case R.id.sw_enable_http_forward:
				PreferenceUtil.setEnablePortForwarding(isChecked);
				break;
			case R.id.sw_remember_area:
				PreferenceUtil.setRememberArea(isChecked);
				break;
			case R.id.sw_superman_mode:
				PreferenceUtil.setSupermanMode(isChecked);
				updateSupermanPanel();
				break;
			case R.id.sw_screen_power_audio_play: {
				PreferenceUtil.setForceAudioPlay(isChecked);
				break;
			}
		}
	}

	/**
	 * greenrobot EventBus calls onEventMainThread methods on the main thread, so the label can be
	 * changed directly here.
	 */
	public void onEventMainThread(AvTerminalOnLoggedUserUpdate event) {
		updateAVLoggedUser();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		// A typed newline hides the keyboard and sets the text without it; that setText runs this
		// callback again with clean text, which is then saved, so "abc\n" ends up stored as "abc".
		if (s.toString().contains("\n")) {
			SoftKeyboardUtils.hideSoftKeyboard(getActivity());
			sw_http_forwarding_url.setText(s.toString().replaceAll("\n", ""));
		} else {
			PreferenceUtil.setPortForwardingUrl(s.toString());
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void update() {

	}

	@Override
	public void invalidate() {

	}
}
