package in.zeta.apollo.crypto;

public final class R {
  private R() {
  }

  public static final class string {
    public static final int app_name = 2131820575;

    public static final int device_lock_invalidated_message = 2131820656;

    public static final int log_out_for_security_reasons = 2131820816;

    public static final int set_app_pin_due_to_device_lock_invalidation = 2131820868;

    public static final int unable_to_set_device_lock = 2131820890;

    private string() {
    }
  }
}
