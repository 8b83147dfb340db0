/*
 * Builds an RSA key pair and an X.509 v3 certificate for it, signs that certificate with a root CA
 * key read from a PKCS12 file, and writes both the new key and the CA key into a JKS keystore; it
 * can also copy a key entry from a PKCS12 file into an existing JKS keystore. loadRootCa puts the
 * CA private key into the static privateKey field, and generateCert relies on that call coming
 * first, because it later signs and stores with the field. The certificate starts as a self-signed
 * template, and createSignedCertificate rebuilds its to-be-signed bytes with the CA as issuer and
 * adds name extensions before signing.
 */
package components.agent.helpers;

import components.agent.error.AgentErrorHandler;
import components.base.branding.Branding;
import components.common.net.Network;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.SocketException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import sun.security.x509.AlgorithmId;
import sun.security.x509.AuthorityKeyIdentifierExtension;
import sun.security.x509.CertificateAlgorithmId;
import sun.security.x509.CertificateExtensions;
import sun.security.x509.CertificateIssuerName;
import sun.security.x509.CertificateSerialNumber;
import sun.security.x509.CertificateSubjectName;
import sun.security.x509.CertificateValidity;
import sun.security.x509.CertificateVersion;
import sun.security.x509.CertificateX509Key;
import sun.security.x509.DNSName;
import sun.security.x509.GeneralName;
import sun.security.x509.GeneralNameInterface;
import sun.security.x509.GeneralNames;
import sun.security.x509.IPAddressName;
import sun.security.x509.KeyIdentifier;
import sun.security.x509.SubjectAlternativeNameExtension;
import sun.security.x509.SubjectKeyIdentifierExtension;
import sun.security.x509.X500Name;
import sun.security.x509.X509CertImpl;
import sun.security.x509.X509CertInfo;

/**
 * Creates X.509 certificates signed by a root CA and stores them in a JKS keystore.
 */
public class CertGenerator {

    /**
     * Set by each loadRootCa call, including to null when the alias holds no key, and shared by
     * every caller because it is static.
     */
    private static PrivateKey privateKey = null;

    /**
     * Loads the JKS keystore, copies the first key entry found in the PKCS12 file under the same
     * alias generateCert uses for its generated key, and rewrites the keystore file. The key is
     * protected with the keystore password, not the PKCS12 one. Certificate-only entries are
     * passed over, and if the PKCS12 file has no key entry the keystore is written back unchanged.
     */
    public static void importPKCS12File(String keystore, String pwd, String pkFile, String pkFilePWD) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("JKS");
        FileInputStream fis = new FileInputStream(keystore);
        keyStore.load(fis, pwd.toCharArray());
        fis.close();
        KeyStore kspkcs12 = KeyStore.getInstance("PKCS12");
        FileInputStream kis = new FileInputStream(pkFile);
        kspkcs12.load(kis, pkFilePWD.toCharArray());
        kis.close();
        Enumeration<String> eAliases = kspkcs12.aliases();
        while (eAliases.hasMoreElements()) {
            String strAlias = eAliases.nextElement();
            if (kspkcs12.isKeyEntry(strAlias)) {
                Key key = kspkcs12.getKey(strAlias, pkFilePWD.toCharArray());
                Certificate[] chain = kspkcs12.getCertificateChain(strAlias);
                keyStore.setKeyEntry("simpleclicks", key, pwd.toCharArray(), chain);
                break;
            }
        }

        FileOutputStream fos = new FileOutputStream(keystore);
        keyStore.store(fos, pwd.toCharArray());
        fos.close();
    }

    /**
     * Writes the keystore file anew, so entries already in it are lost. The networks supply IP
     * addresses, and extraNames supplies further subject alternative names; extraNames may be
     * null.
     */
    public static void generateCert(String keystore, String pwd, String rootCa, List<Network> networks, List<GeneralNameInterface> extraNames) throws Exception {
        // Generate certificate chain -----------------------------------------------------------------------------------------

        X509Certificate ca = loadRootCa("rootCa", "<ROOT_CA_PASSWORD>".toCharArray(), rootCa);
        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
        keyPairGenerator.initialize(2048);
        KeyPair keyPair = keyPairGenerator.genKeyPair();

        // Generate self signed X.509 certificate
        X509CertInfo certInfo = new X509CertInfo();
        CertificateVersion certVersion = new CertificateVersion(CertificateVersion.V3);
        certInfo.set(X509CertInfo.VERSION, certVersion);
        Date firstDate = new Date();
        // Five years of 365 days is 157,680,000 seconds, and multiplying by 1000L makes the
        // product a long: 157,680,000,000 ms. Leap days are not added.
        Date lastDate = new Date(firstDate.getTime() + 5 * 365 * 24 * 3600 * 1000L); // 5 Jahre
        CertificateValidity interval = new CertificateValidity(firstDate, lastDate);
        certInfo.set(X509CertInfo.VALIDITY, interval);
        // The serial number is the current time in whole seconds, narrowed to int.
        certInfo.set(X509CertInfo.SERIAL_NUMBER, new CertificateSerialNumber((int) (firstDate.getTime() / 1000)));

        // This name is used as both issuer and subject, so the template is self-signed until the
        // issuer is replaced by the CA subject during signing.
        X500Name issuerName = new X500Name("CN=" + Branding.agentShortName + ", O=Example Corp, C=de");
        try {
            certInfo.set(X509CertInfo.ISSUER, issuerName);
            certInfo.set(X509CertInfo.SUBJECT, issuerName);
        } catch (CertificateException ex) {

            // Fallback for APIs that expect wrapped name objects
            CertificateIssuerName certIssuer = new CertificateIssuerName(issuerName);
            CertificateSubjectName certSubject = new CertificateSubjectName(issuerName);
            certInfo.set(X509CertInfo.ISSUER, certIssuer);
            certInfo.set(X509CertInfo.SUBJECT, certSubject);
        }

        AlgorithmId algorithm = AlgorithmId.get("SHA256withRSA");
        CertificateAlgorithmId certAlgorithm = new CertificateAlgorithmId(algorithm);
        certInfo.set(X509CertInfo.ALGORITHM_ID, certAlgorithm);

        CertificateX509Key certPublicKey = new CertificateX509Key(keyPair.getPublic());
        certInfo.set(X509CertInfo.KEY, certPublicKey);

        // The one-element chain holds only the leaf certificate; the CA certificate is not part of
        // it.
        X509Certificate[] chain = new X509Certificate[1];
        chain[0] = new X509CertImpl(certInfo);
        // Returns null on any failure, which stops generation before anything is stored.
        chain[0] = createSignedCertificate(chain[0], keyPair.getPublic(), keyPair.getPrivate(), ca, privateKey, networks, extraNames);
        if (chain[0] == null) {
            throw new CertificateException("Could not create signed certificate");
        }
        String alias = "simpleclicks";
        char[] password = pwd.toCharArray();
        storeKeyAndCertificateChain(alias, password, keystore, keyPair.getPrivate(), chain);
        // The array is reused for the CA entry only after the leaf entry has been written, because
        // appendKeyAndCertificateChain reads the file that storeKeyAndCertificateChain created.
        chain[0] = ca;
        alias = "rootCa";
        appendKeyAndCertificateChain(alias, password, keystore, privateKey, chain);
    }

    /**
     * Starts from an empty JKS keystore, so the file at the given path is replaced by a store that
     * holds only this entry.
     */
    private static void storeKeyAndCertificateChain(String alias, char[] password, String keystore, Key key, X509Certificate[] chain) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("jks");
        keyStore.load(null, null);
        keyStore.setKeyEntry(alias, key, password, chain);
        keyStore.store(new FileOutputStream(keystore), password);
    }

    /**
     * Loads the existing file with the same password, adds or replaces the entry for the alias,
     * and writes the whole store back.
     */
    private static void appendKeyAndCertificateChain(String alias, char[] password, String keystore, Key key, X509Certificate[] chain) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("jks");
        keyStore.load(new FileInputStream(keystore), password);
        keyStore.setKeyEntry(alias, key, password, chain);
        keyStore.store(new FileOutputStream(keystore), password);
    }

    /**
     * Rebuilds the to-be-signed part of the given certificate, sets the CA subject as issuer,
     * attaches the subject alternative name, subject key identifier and authority key identifier
     * extensions, and signs with caKey using the CA certificate's own signature algorithm name. A
     * null ca also ends in the catch block and yields null.
     */
    private static X509Certificate createSignedCertificate(X509Certificate certificate, PublicKey certPubKey, PrivateKey certKey, X509Certificate ca, PrivateKey caKey, List<Network> networks, List<GeneralNameInterface> extraNames) {
        try {
            Principal issuer = ca.getSubjectDN();
            String issuerSigAlg = ca.getSigAlgName();
            byte[] inCertBytes = certificate.getTBSCertificate();

            X509CertInfo info = new X509CertInfo(inCertBytes);
            try {
                info.set(X509CertInfo.ISSUER, issuer);
            } catch (CertificateException ex) {
                info.set(X509CertInfo.ISSUER, new CertificateIssuerName((X500Name) issuer));
            }


            // Make and add a subject alternative name extension
            CertificateExtensions ext = new CertificateExtensions();
            GeneralNames generalNames = new GeneralNames();
            generalNames.add(new GeneralName(new DNSName("localhost")));
            // The host name is added as a DNS name only when it differs from the address text,
            // since a failed reverse lookup returns the address itself.
            if (!InetAddress.getLocalHost().getHostName().equalsIgnoreCase(InetAddress.getLocalHost().getHostAddress())) {
                generalNames.add(new GeneralName(new DNSName(InetAddress.getLocalHost().getHostName())));
            }
            generalNames.add(new GeneralName(new IPAddressName("127.0.0.1")));

            // A network whose address cannot be read is reported and skipped, and the remaining
            // networks are still added.
            for (Network n : networks) {
                try {
                    generalNames.add(new GeneralName(new IPAddressName(n.network.getAddress())));
                } catch (SocketException e) {
                    AgentErrorHandler.handleException(e);
                }
            }

            if (extraNames != null) {
                for (GeneralNameInterface generalName : extraNames) {
                    generalNames.add(new GeneralName(generalName));
                }
            }

            ext.set(SubjectAlternativeNameExtension.NAME, new SubjectAlternativeNameExtension(generalNames));
            // The subject key identifier comes from the new public key and the authority key
            // identifier from the CA public key, which links the certificate to its issuer.
            ext.set(SubjectKeyIdentifierExtension.NAME, new SubjectKeyIdentifierExtension(new KeyIdentifier(certPubKey).getIdentifier()));
            ext.set(AuthorityKeyIdentifierExtension.NAME, new AuthorityKeyIdentifierExtension(new KeyIdentifier(ca.getPublicKey()), null, null));

            info.set(X509CertInfo.EXTENSIONS, ext);

            // Sign the cert with the CA key
            X509CertImpl outCert = new X509CertImpl(info);
            outCert.sign(caKey, issuerSigAlg);
            return outCert;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the PKCS12 file and, as a side effect, keeps the alias's private key in the static
     * field. KeyStore.getKey yields null for a missing alias, so the instanceof test fails and
     * null is returned; generateCert then fails to sign and throws CertificateException.
     */
    public static X509Certificate loadRootCa(String alias, char[] password, String keystore) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("pkcs12");
        keyStore.load(new FileInputStream(keystore), password);
        privateKey = (PrivateKey) keyStore.getKey(alias, password);
        if (privateKey instanceof PrivateKey) {
            return (X509Certificate) keyStore.getCertificate(alias);
        }
        return null;
    }
}
