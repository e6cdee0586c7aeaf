package tv.dorromex;

/** Resource-ID constants. */
public final class R {
  private R() {}

  public static final class color {
    private color() {}
    public static int background = 0x7f06001d;
    public static int ic_launcher_background = 0x7f060063;
  }

  public static final class drawable {
    private drawable() {}
    public static int arrow_down_right_and_arrow_up_left = 0x7f080055;
    public static int arrow_up_circle_fill = 0x7f080056;
    public static int arrow_up_left_and_arrow_down_right = 0x7f080057;
    public static int bubble_left_and_bubble_right_fill = 0x7f080065;
    public static int captions_bubble_fill = 0x7f080067;
    public static int checkmark_circle_fill = 0x7f0800a2;
    public static int chevron_backward = 0x7f0800a3;
    public static int circle = 0x7f0800a4;
    public static int crown = 0x7f0800bd;
    public static int ellipsis = 0x7f0800c1;
    public static int forward_frame_fill = 0x7f08011a;
    public static int goback_10_seconds = 0x7f0802b3;
    public static int gobackward_15 = 0x7f08011c;
    public static int goforward_15 = 0x7f08011d;
    public static int goforward_10_seconds = 0x7f0802b4;
    public static int ic_launcher = 0x7f08014c;
    public static int icon = 0x7f0801e2;
    public static int link = 0x7f0801e8;
    public static int mic_fill = 0x7f080238;
    public static int mic_slash_fill = 0x7f080239;
    public static int pause_fill = 0x7f080268;
    public static int phone_down_fill = 0x7f08026b;
    public static int phone_down_waves_left_and_right = 0x7f08026c;
    public static int play_fill = 0x7f08026e;
    public static int plus = 0x7f08026f;
    public static int rectangle_stack_fill = 0x7f080299;
    public static int speaker_slash_fill = 0x7f08029e;
    public static int speaker_wave_1_fill = 0x7f08029f;
    public static int speaker_wave_2_fill = 0x7f0802a0;
    public static int speaker_wave_3_fill = 0x7f0802a1;
    public static int square_and_pencil_circle_fill = 0x7f0802a2;
    public static int square_grid_3x3_fill = 0x7f0802a3;
    public static int star_fill = 0x7f0802a5;
    public static int star_half = 0x7f0802a6;
    public static int video_fill = 0x7f0802af;
    public static int xmark = 0x7f0802b2;
  }

  public static final class font {
    private font() {}
    public static int kanit = 0x7f090000;
  }

  public static final class mipmap {
    private mipmap() {}
    public static int ic_launcher = 0x7f0e0000;
    public static int ic_launcher_foreground = 0x7f0e0001;
    public static int ic_launcher_round = 0x7f0e0002;
  }

  public static final class plurals {
    private plurals() {}
    public static int updated_days_ago = 0x7f0f0002;
    public static int updated_weeks_ago = 0x7f0f0003;
  }

  public static final class raw {
    private raw() {}
    public static int bundle = 0x7f100000;
    public static int enter = 0x7f100003;
    public static int leave = 0x7f100006;
    public static int mute = 0x7f100007;
    public static int unmute = 0x7f100008;
  }

  public static final class string {
    private string() {}
    public static int app_name = 0x7f110021;
    public static int cd_account = 0x7f110059;
    public static int cd_add = 0x7f11005a;
    public static int cd_back = 0x7f11005b;
    public static int cd_follow = 0x7f11005c;
    public static int cd_following = 0x7f11005d;
    public static int cd_forward30 = 0x7f11005e;
    public static int cd_more = 0x7f11005f;
    public static int cd_not_following = 0x7f110060;
    public static int cd_play = 0x7f110061;
    public static int cd_reply10 = 0x7f110062;
    public static int cd_search = 0x7f110063;
    public static int cd_skip_next = 0x7f110064;
    public static int cd_skip_previous = 0x7f110065;
    public static int cd_unfollow = 0x7f110066;
    public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f110069;
    public static int com_google_firebase_crashlytics_version_control_info = 0x7f11006a;
    public static int connection_error_message = 0x7f11007d;
    public static int connection_error_title = 0x7f11007e;
    public static int default_web_client_id = 0x7f110085;
    public static int episode_date_duration = 0x7f110087;
    public static int gcm_defaultSenderId = 0x7f1100d1;
    public static int google_api_key = 0x7f1100d2;
    public static int google_app_id = 0x7f1100d3;
    public static int google_crash_reporting_api_key = 0x7f1100d4;
    public static int google_storage_bucket = 0x7f1100d5;
    public static int home_discover = 0x7f1100d6;
    public static int home_library = 0x7f1100d7;
    public static int latest_episodes = 0x7f1100db;
    public static int project_id = 0x7f110164;
    public static int retry_label = 0x7f11016a;
    public static int updated_longer = 0x7f110181;
    public static int updated_today = 0x7f110182;
    public static int your_podcasts = 0x7f110185;
  }

  public static final class style {
    private style() {}
    public static int Theme_Dorromex = 0x7f120159;
  }

}
