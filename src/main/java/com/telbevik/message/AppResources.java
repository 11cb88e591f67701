/*
 * Holds int resource identifiers as compile-time constants, grouped into nested classes by kind.
 * MessageLoader passes Xml.remote_config_defaults to FirebaseRemoteConfig.setDefaults. Because
 * static final ints are inlined into each class that reads them, changing a value here takes
 * effect only after those callers are recompiled.
 */
package com.telbevik.message;

/**
 * Only static members, so callers reach the constants through the class name without an instance.
 */
public final class AppResources {

    /**
     * Ids of XML resources; the one here feeds the remote config defaults.
     */
    public static final class Xml {

        /**
         * Must equal the id the packaged resources give the defaults XML; otherwise setDefaults in
         * MessageLoader reads a different resource.
         */
        public static final int remote_config_defaults = 0x7f070000;
    }

    /**
     * Ids of string resources, listed in no numeric order; each constant stands alone, so entries
     * can be added or moved without affecting the others.
     */
    public static final class Strings {

        /**
         * Values are not consecutive in declaration order (UpdateBtn falls numerically between the
         * two negative buttons), so look an id up by name, not position.
         */
        public static final int InviteBtn = 0x7f09006a;

        public static final int InviteNegativeBtn = 0x7f09006b;

        public static final int UpdateNegativeBtn = 0x7f09006d;

        public static final int UpdateTitle = 0x7f09006e;

        public static final int UpdateBtn = 0x7f09006c;

        /**
         * google_app_id and mobilesdk_app_id are plain ids too; the values they point at live in
         * the packaged resources, not here.
         */
        public static final int google_app_id = 0x7f090083;

        public static final int invitation_cta = 0x7f090087;

        public static final int invitation_custom_image = 0x7f090088;

        public static final int invitation_deep_link = 0x7f090089;

        public static final int invitation_message = 0x7f09008a;

        public static final int send_failed = 0x7f090091;

        public static final int invite_dialog_title = 0x7f09008c;

        public static final int share = 0x7f090093;

        public static final int invitation_title = 0x7f09008b;

        /**
         * The abc_ group is also out of numeric order; two constants sharing a value would make
         * both names resolve to the same string.
         */
        public static final int abc_action_bar_home_subtitle_description_format = 0x7f090002;

        public static final int abc_activitychooserview_choose_application = 0x7f090007;

        public static final int abc_action_bar_home_description_format = 0x7f090001;

        public static final int abc_action_mode_done = 0x7f090005;

        public static final int abc_action_bar_home_description = 0x7f090000;

        public static final int abc_capital_off = 0x7f090008;

        public static final int abc_searchview_description_voice = 0x7f09000f;

        public static final int abc_searchview_description_search = 0x7f09000d;

        public static final int abc_shareactionprovider_share_with = 0x7f090010;

        public static final int abc_search_hint = 0x7f09000a;

        public static final int abc_shareactionprovider_share_with_application = 0x7f090011;

        public static final int abc_searchview_description_submit = 0x7f09000e;

        public static final int abc_activity_chooser_view_see_all = 0x7f090006;

        public static final int abc_capital_on = 0x7f090009;

        public static final int abc_action_menu_overflow_description = 0x7f090004;

        public static final int abc_searchview_description_clear = 0x7f09000b;

        public static final int abc_action_bar_up_description = 0x7f090003;

        public static final int abc_toolbar_collapse_description = 0x7f090012;

        public static final int abc_searchview_description_query = 0x7f09000c;

        public static final int status_bar_notification_info_overflow = 0x7f090066;

        /**
         * Same rule for the common_ group: each id must match the packaged resource it names,
         * since nothing here checks it.
         */
        public static final int common_google_play_services_enable_text = 0x7f09003c;

        public static final int common_google_play_services_enable_button = 0x7f09003b;

        public static final int common_google_play_services_notification_ticker = 0x7f090041;

        public static final int common_signin_button_text_long = 0x7f09004b;

        public static final int common_google_play_services_update_button = 0x7f090044;

        public static final int common_google_play_services_unknown_issue = 0x7f090042;

        public static final int common_google_play_services_install_text = 0x7f09003f;

        public static final int common_google_play_services_install_title = 0x7f090040;

        public static final int common_google_play_services_updating_text = 0x7f090047;

        public static final int common_google_play_services_wear_update_text = 0x7f090048;

        public static final int common_google_play_services_update_title = 0x7f090046;

        public static final int common_google_play_services_install_button = 0x7f09003e;

        public static final int common_open_on_phone = 0x7f090049;

        public static final int common_signin_button_text = 0x7f09004a;

        public static final int common_google_play_services_unsupported_text = 0x7f090043;

        public static final int common_google_play_services_enable_title = 0x7f09003d;

        public static final int common_google_play_services_update_text = 0x7f090045;

        public static final int mobilesdk_app_id = 0x7f09008e;

        public static final int sent_invitations_fmt = 0x7f090092;
    }
}
