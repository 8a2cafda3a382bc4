package soft.gelios.com.scooter;

public final class R {
  private R() {}

  public static final class color {
    public static int ic_launcher_background = 0x7f060179;

    private color() {}
  }

  public static final class drawable {
    public static int ic_notification_logo = 0x7f08031e;

    public static int ic_pause_detail_order = 0x7f080326;

    private drawable() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f110000;

    public static int ic_launcher_foreground = 0x7f110001;

    public static int ic_launcher_round = 0x7f110002;

    private mipmap() {}
  }

  public static final class string {
    public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f150090;

    public static int default_web_client_id = 0x7f1500bc;

    public static int firebase_database_url = 0x7f150159;

    public static int gcm_defaultSenderId = 0x7f150175;

    public static int google_api_key = 0x7f150179;

    public static int google_app_id = 0x7f15017a;

    public static int google_crash_reporting_api_key = 0x7f15017b;

    public static int google_storage_bucket = 0x7f15017d;

    public static int project_id = 0x7f15036a;

    private string() {}
  }
}
