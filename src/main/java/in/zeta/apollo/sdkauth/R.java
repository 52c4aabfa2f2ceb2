package in.zeta.apollo.sdkauth;

public final class R {

  private R() {
  }
}
