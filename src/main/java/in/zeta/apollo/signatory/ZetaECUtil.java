/*
 * Static helpers that convert EC keys to and from stored forms: a private scalar as bytes, an
 * X.509 public key, and a whole KeyPair through Java serialization. Loading the class installs the
 * SpongyCastle provider first, which supplies the named-curve tables used to rebuild private keys.
 */
package in.zeta.apollo.signatory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import org.spongycastle.asn1.x9.ECNamedCurveTable;
import org.spongycastle.asn1.x9.X9ECParameters;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.jce.spec.ECNamedCurveSpec;

import timber.log.Timber;

public class ZetaECUtil {

  static {
    // Position 1 makes this provider the first choice for the KeyFactory lookups below. It runs
    // once, when the class loads.
    Security.insertProviderAt(new BouncyCastleProvider(), 1);
  }

  /**
   * Returns the secret scalar s; a non-EC key throws ClassCastException.
   */
  public static BigInteger getBigIntegerFromECPrivateKey(PrivateKey privateKey) {
    ECPrivateKey key = (ECPrivateKey) privateKey;
    return key.getS();
  }

  /**
   * @param ecBigIntByteArray BigInteger of EC Private key in byte[]
   * @param curveName         Curve Name should match exactly ${@link EcCurve} curveName
   */
  public static PrivateKey getPrivateKeyFromECBigIntByteArray(byte[] ecBigIntByteArray, String curveName) {
    // Signum 1 reads the bytes as unsigned, so {0x00,0x80} and {0x80} both give 128, which absorbs
    // the leading zero toByteArray can add.
    BigInteger s = new BigInteger(1, ecBigIntByteArray);
    final X9ECParameters params = ECNamedCurveTable.getByName(curveName);
    final ECNamedCurveSpec ecSpec = new ECNamedCurveSpec(curveName, params.getCurve(), params.getG(), params.getN(), params.getH(), params.getSeed());
    ECPrivateKeySpec keySpec = new ECPrivateKeySpec(s, ecSpec);
    try {
      KeyFactory keyFactory = KeyFactory.getInstance("EC");
      // On failure this logs and returns null rather than throwing.
      return keyFactory.generatePrivate(keySpec);
    } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
      e.printStackTrace();
      Timber.e(e, "unable to reconstruct ec private key");
    }
    return null;
  }

  /**
   * Parses X.509-encoded bytes with the given algorithm name, such as "EC".
   */
  public static PublicKey getECPublicKeyFromBytes(byte[] publicKey, String algorithm) throws InvalidKeySpecException, NoSuchAlgorithmException {
    KeyFactory kf = KeyFactory.getInstance(algorithm);
    X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(publicKey);
    return kf.generatePublic(x509KeySpec);
  }


  /**
   * getKeyPairFromByteArray reverses this encoding.
   */
  public static byte[] getByteArrayFromKeyPair(KeyPair keyPair) throws IOException {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    ObjectOutputStream oos = new ObjectOutputStream(bos);
    oos.writeObject(keyPair);
    return bos.toByteArray();
  }

  public static KeyPair getKeyPairFromByteArray(byte[] byteStream) throws IOException, ClassNotFoundException {
    ByteArrayInputStream bais = new ByteArrayInputStream(byteStream);
    ObjectInputStream ois = new ObjectInputStream(bais);
    return (KeyPair) ois.readObject();
  }

}
