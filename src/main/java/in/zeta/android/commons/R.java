package in.zeta.android.commons;

public final class R {
    private R() {
    }
}
