/*
 * Builds, encrypts and formats license keys of six kinds, and reads them back into a single
 * mutable record that JAXB can also bind. generateKey packs the fields into a byte layout chosen
 * by keyType, appends a CRC32, encrypts with AES/CBC under a password-derived key and a fixed IV,
 * then writes the result as z-base-32 in hyphenated groups. decodeKey strips the hyphens,
 * decrypts, checks the CRC and fills the fields through the same per-type layout, so the pack and
 * parse switches must stay in step field by field. The expiry and active checks derive end dates
 * from licenseDate or activationDate plus the runtime byte fields. The setParams and setValues
 * overloads copy fields in from parameter objects and out to value objects.
 */
package components.base.license;

import components.base.cipher.AESFile;
import components.base.license.params.ActivationKeyParams;
import components.base.license.params.DemoKeyParams;
import components.base.license.params.MacActivationKeyParams;
import components.base.license.params.ProductExtensionKeyParams;
import components.base.license.params.ProductKeyParams;
import components.base.license.params.SupportKeyParams;
import components.base.license.values.ActivationKeyValues;
import components.base.license.values.DemoKeyValues;
import components.base.license.values.MacActivationKeyValues;
import components.base.license.values.ProductExtensionKeyValues;
import components.base.license.values.ProductKeyValues;
import components.base.license.values.SupportKeyValues;
import components.base.mapper.DateAdapter;
import components.base.utils.Base32;
import components.base.utils.ByteUtils;
import components.base.utils.ZBase32;

import java.security.Key;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.xml.bind.DatatypeConverter;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import sun.security.krb5.internal.crypto.crc32;

/**
 * Ключ активации
 */


@XmlRootElement
public class LicenseKey {

	@XmlTransient
	private final  char[] defPwd = {'C','H','A','N','G','E','_','M','E'};
	
	/** Номер лицензии, присвоенный при формировании ключа лицензии  */
	private char licenseId = 0;
	
	/** Номер лицензии, к которой относится ключ  */
	private char baseLicenseId = 0;
	
	/** Тип ключа лицензии LicesnseKeyTypes   */
	private byte keyType = 1;
	
	/** Тип продукта ProductTypes */
	private byte productType=1;
	
	/**Дата добавления ключа в БД */
	private Date addDate;
	
	/**Дата активации */
	private Date activationDate;
	
	/**Дата лицензии */
	private Date licenseDate;
	
	/** Дата деактивации */
	private Date deactivationDate;
		
	/**
	 * Only stored and returned; it is not part of the encoded key bytes.
	 */
	private String hwAddress;

	/**Номер агента, на чьё имя были выпущены ключи лицензии  */
	private UUID agentId;

	/** Номер дилера у которого приобретена лицензия  */
	private char dealerNo=10000;
	
	/**Количество выдаваемых лицензий  */
	private char numberOfLicesenses=1;

	/**Единица измерения поддержки RuntimeUnits*/
	private byte runtimeUnitSupport=1;
	
    /**Срок поддержки после для вечной лицензии в днях/месяцах*/
	private byte runtimeSupport=0;
	
	/**Единица измерения срока действия регистрационного номера */
	private byte runtimeUnitLicense=1;
	
    /**Срок действия регистрационного номера и/или подержки (для ключа активации) в днях/месяцах*/
	private byte runtimeLicense=0;
	
	/**
	 * Set by deactivateKey or setDeactivated; when true, isLicenseActive and isSupportActive both
	 * return false; not encoded into the key.
	 */
	private boolean deactivated;
	
	/**
	 * Forces both active checks to false; it is not encoded, and clear() does not reset it.
	 */
	private boolean invalid;
	
	/**
	 * Only isLicenseRunout reads it, where true overrides an expired license end date.
	 */
	private boolean extended;
	
	/**
	 * This counter and the next are held only in the object; they are not encoded and clear()
	 * resets both to 0.
	 */
	private int activatedLicesenses = 0;
	private int activatedSupportLicesenses = 0;
	
	/**
	 * Holds the hyphenated text last produced by generateKey or accepted by decodeKey.
	 */
	private String licenseKey = "";
	
	/** Конструктор по умолчанию */
	public LicenseKey(){
		
	}
	
	/**
	 * Sets only the key type; every other field keeps its declared default, for example dealerNo
	 * 10000 and a count of 1.
	 */
	public LicenseKey(LicenseKeyTypes keyType) {
		this.setKeyType(keyType);
	}

	/**
	 * Resets to zeros and nulls rather than to the declared defaults: keyType and productType
	 * become 0, not 1. It leaves licenseDate, both runtimeLicense fields, invalid, extended and
	 * hwAddress unchanged. parseDecodedKeyBytes calls it first, so fields that a type's layout
	 * does not carry come out zeroed.
	 */
	public void clear() {
		this.licenseId = 0; 
		this.baseLicenseId = 0;
		this.keyType = 0;
		this.productType=0;
		this.agentId = null;
		this.dealerNo=0;
		this.numberOfLicesenses=0;
		this.runtimeUnitSupport=0;
		this.runtimeSupport=0;
		this.activationDate = null;
		this.deactivationDate = null;
		this.addDate = null;
		this.licenseKey="";
		this.deactivated = false;
		this.activatedLicesenses = 0;
		this.activatedSupportLicesenses = 0;
		
	}
	
	/**
	 * Stamps the current time as the deactivation date; both active checks return false from then
	 * on.
	 */
	public void deactivateKey() {
		this.deactivated = true;
		this.deactivationDate = new Date();
	}
	
	/**
	 * A null support end date counts as unlimited. Otherwise support is active only while that
	 * date lies strictly after now. Deactivated or invalid keys are never active.
	 */
	public synchronized boolean isSupportActive() {
		if (deactivated) {
			return false;
		}
		if (invalid) {
			return false;
		}
		
		boolean valid = false;
		Date until = getSupportUntil();
		if (until != null) {
			if (until.after(new Date())) {
				valid = true;
			}
		} else {
			valid = true;
		}
		
		return valid;
	}
	
	/**
	 * Same rule as isSupportActive, applied to getLicenseUntil; a null end date, for example with
	 * runtimeLicense 0, means the license never expires.
	 */
	public synchronized boolean isLicenseActive() {
		if (deactivated) {
			return false;
		}
		if (invalid) {
			return false;
		}
		boolean valid = false;
		Date until = getLicenseUntil();
		if (until != null) {
			if (until.after(new Date())) {
				valid = true;
			}
		} else {
			valid = true;
		}
		
		return valid;
	}
	
	public synchronized void setLicenseRunout(boolean valid) {
	}
	
	/**
	 * True only when a license end date exists and lies before now; a null end date gives false.
	 * Unlike isLicenseActive, it ignores deactivated and invalid, and the extended flag overrides
	 * an expired date.
	 */
	public synchronized boolean isLicenseRunout() {
		//  проверка на то что истек срок действия основной лицензии
		 		  
		boolean runout = false;
		
		Calendar until = Calendar.getInstance();	
		Date duntil = getLicenseUntil();
		
		if (duntil!= null) {
		
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date());
			
			until.setTime(duntil);
			
			if (until.before(cal)) {
				runout = true;
			}
		
		}
		
        if (this.isLicenseExtended()) {
        	runout = false;
        }
		
		return runout;
		
	}
	
	public synchronized void setLicenseActivated(boolean valid) {
	}

	
	public synchronized boolean isInvalid() {
		return invalid;
	}

	public synchronized void setInvalid(boolean invalid) {
		this.invalid = invalid;
	}

	public synchronized int getLicenseId() {
		return licenseId;
	}

	public synchronized void setLicenseId(int licenseId) {
		// The cast keeps only the low 16 bits, so licenseId ranges over 0 to 65535; 70000, for
		// example, is stored as 4464. The other char setters behave the same way.
		this.licenseId = (char)licenseId;
	}
	
	public synchronized int getBaseLicenseId() {
		return baseLicenseId;
	}

	public synchronized void setBaseLicenseId(int baseLicenseId) {
		this.baseLicenseId = (char)baseLicenseId;
	}

	public synchronized LicenseKeyTypes getKeyType() {
		// The raw byte is mapped back to the enum on every call, so after clear() this looks up
		// value 0.
		return LicenseKeyTypes.get(keyType);
	}

	public synchronized void setKeyType(LicenseKeyTypes keyType) {
		this.keyType = (byte)keyType.getValue();
	}

	public synchronized ProductTypes getProductType() {
		return ProductTypes.get(productType);
	}
	
	public synchronized String getProductName() {
		return ProductTypes.get(productType).getDisplayName();
	}

	public synchronized void setProductType(ProductTypes productType) {
		this.productType = (byte)productType.getValue();
	}

	public synchronized String getAgentId() {
		return agentId == null ? null : agentId.toString();
	}

	public synchronized void setAgentId(String agentId) {
		// Only the first 36 characters are parsed as a UUID, so extra text is ignored and a
		// shorter string throws StringIndexOutOfBoundsException.
		this.agentId = UUID.fromString(agentId.substring(0, 36)); 
	}

	public synchronized int getDealerNo() {
		return dealerNo;
	}

	public synchronized void setDealerNo(int dealerNo) {
		this.dealerNo = (char)dealerNo;
	}

	public synchronized int getNumberOfLicesenses() {
		return numberOfLicesenses;
	}

	public synchronized void setNumberOfLicesenses(int numberOfLicesenses) {
		this.numberOfLicesenses = (char)numberOfLicesenses;
	}

	public synchronized int getRuntimeSupport() {
		return runtimeSupport;
	}

	public synchronized void setRuntimeSupport(int runtime) {
		// Stored as a byte, but only the low 7 bits are packed into the key, so values of 0 to 127
		// survive a round trip.
		this.runtimeSupport = (byte)runtime;

	}
	
	public synchronized int getRuntimeLicense() {
		return runtimeLicense;
	}

	public synchronized void setRuntimeLicense(int runtime) {
		this.runtimeLicense = (byte)runtime;
	}
	
	public synchronized Date  getActivationDate() {
		return activationDate;
	}

	@XmlJavaTypeAdapter(DateAdapter.class)
	public synchronized void setActivationDate(Date activationDate) {
		this.activationDate = activationDate;
	}
	
	public synchronized Date getLicenseDate() {
		return licenseDate;
	}

	@XmlJavaTypeAdapter(DateAdapter.class)
	public synchronized void setLicenseDate(Date licenseDate) {
		this.licenseDate = licenseDate;
	}
	
	public synchronized RuntimeUnits getRuntimeUnitSupport() {
		return RuntimeUnits.get(runtimeUnitSupport);
	}

	public synchronized void setRuntimeUnitSupport(RuntimeUnits runtimeUnit) {
		this.runtimeUnitSupport = (byte)runtimeUnit.getValue();

	}
	
	public synchronized RuntimeUnits getRuntimeUnitLicense() {
		return RuntimeUnits.get(runtimeUnitLicense);
	}

	public synchronized void setRuntimeUnitLicense(RuntimeUnits runtimeUnit) {
		this.runtimeUnitLicense = (byte)runtimeUnit.getValue();
	}
	
	public synchronized int getActivatedLicesenses() {
		return activatedLicesenses;
	}
	
	public synchronized void setActivatedLicesenses(int activatedLicesenses) {
		this.activatedLicesenses = activatedLicesenses;
	}
	
	public synchronized int getActivatedSupportLicesenses() {
		return activatedSupportLicesenses;
	}
	
	public synchronized void setActivatedSupportLicesenses(int activatedSupportLicesenses) {
		this.activatedSupportLicesenses = activatedSupportLicesenses;
	}
	
	public synchronized String getLicenseKey() {
		return licenseKey;
	}
	
	public synchronized void setLicenseKey(String licenseKey) {
		this.licenseKey = licenseKey;
	}
	
	public synchronized Date  getAddDate() {
		return addDate;
	}

	@XmlJavaTypeAdapter(DateAdapter.class)
	public synchronized void setAddDate(Date addDate) {
		this.addDate = addDate;
	}

	public synchronized Date getDeactivationDate() {
		return deactivationDate;
	}

	@XmlJavaTypeAdapter(DateAdapter.class)
	public synchronized void setDeactivationDate(Date deactivationDate) {
		this.deactivationDate = deactivationDate;
	}
	
	public synchronized boolean isDeactivated() {
		return deactivated;
	}
	
	public synchronized void setDeactivated(boolean deactivated) {
		this.deactivated = deactivated;
	}
	
	public synchronized String getHwAddress() {
		return hwAddress;
	}
	
	public synchronized void setHwAddress(String hwAddress) {
		this.hwAddress = hwAddress;
	}
	
	public synchronized boolean isLicenseExtended() {
		return extended;
	}
	
	public synchronized void setLicenseExtended(boolean extended) {
		this.extended = extended;
	}

	
	/************************************** 
	 *  Генератор ключа
	 */
	public String generateKey() throws Exception 
	{
		
		//Кодирование ключа
		byte[] keyBytes = encode();
		
		//форматирование ключа
		licenseKey = formatKey(keyBytes);
		
		return licenseKey;
	}
	

	 public void decodeKey(String key)  throws Exception 
	 {
		// разбираем ключ
			
		byte[] keyBytes = unFormatKey(key);
		// Decoding runs before licenseKey is assigned, so a key that fails to decode is never
		// stored here; a CRC failure has already emptied it through clear().
		decode(keyBytes);
		licenseKey = key;
	 }
	 
	 
	 public  byte[]  encode()  throws Exception 
	 {
			
			// The key is derived again on every call from the same password, matching decode
			// exactly.
			Key key = AESFile.generateKeyFromPassword(defPwd);
			
			// Fixed 16-byte IV, identical to the one in decode; encoding the same fields therefore
			// always yields the same key text.
			byte[] iv = {7, 5,3,8,1,5,14, 12, 9, 11, 3, 4, 8,11,2,12};
			IvParameterSpec ivspec = new IvParameterSpec(iv);

			// With NoPadding the input must be whole 16-byte blocks; getDecodedKeyBytes lays out
			// exactly 16 or 32 bytes for each type, as traced there.
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			
			cipher.init(Cipher.ENCRYPT_MODE, key, ivspec);

			// Calling this also writes back any activation or license date that defaulted to now,
			// so the object matches what was encoded.
			byte[] decodedKeyBytes = getDecodedKeyBytes();
			
			byte[] encodedKeyBytes = cipher.doFinal(decodedKeyBytes);
			
			return encodedKeyBytes;

			
		}
		
	 public  void  decode(byte[] encodedKeyBytes) throws Exception {
		 
			Key key = AESFile.generateKeyFromPassword(defPwd);
			
			byte[] iv = {7, 5,3,8,1,5,14, 12, 9, 11, 3, 4, 8,11,2,12};
			IvParameterSpec ivspec = new IvParameterSpec(iv);

			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, key, ivspec);
			
			// A decoded string whose byte length is not a multiple of 16 makes doFinal throw
			// before any CRC check takes place.
			byte[] decodedKeyBytes = cipher.doFinal(encodedKeyBytes);
			parseDecodedKeyBytes(decodedKeyBytes);
		
			
	 }
	 
	 public byte[] decodeBase32(String encodedString) throws Exception {
	
		 return new Base32().Decode(encodedString);
	 }
	 
	 public byte[] decodeZBase32(String encodedString) throws Exception {
			
		 return new ZBase32().Decode(encodedString);
	 }
	 
	 public byte[] decodeBase64(String encodedString) throws Exception {
			
		 return DatatypeConverter.parseBase64Binary(encodedString);
	 }

	 public String encodeBase32(byte[] keyBytes) throws Exception {
			
		 return new Base32().Encode(keyBytes);
	 }
	 
	 public String encodeZBase32(byte[] keyBytes) throws Exception {
			
		 return new ZBase32().Encode(keyBytes);
	 }
	 
	
	 public String encodeBase64(byte[] keyBytes) throws Exception {
			
		 return DatatypeConverter.printBase64Binary(keyBytes);
	 }
	 
	 
	public String formatKey(byte[] keyBytes) throws Exception {
		
		String formatedKey = "";
		
		// Types handled by neither group return an empty string.
		switch (this.getKeyType()) {
			case ProductKey:
			case SupportKey:
			case ProductExtensionKey:
				{
					// Доступные символы  abcdefghijkmnopqrstuwxyz13456789
					String key =this.encodeZBase32(keyBytes);
					// i runs 0, 5, 10, 15, emitting four 5-character groups each followed by a
					// hyphen; at i=20 the remaining 6 characters finish the key, giving
					// xxxxx-xxxxx-xxxxx-xxxxx-xxxxxx.
					for (int i=0; i<=20; i+=5){
						if (i==20){
							formatedKey+=key.substring(i, key.length());
						}
						else
						{
							formatedKey+=key.substring(i, i+5)+"-";
						}
						
					}
			
				break;
				}
			case ActivationKey:
			case DemoKey:
			case MacActivationKey:
				{
					// A 32-byte key is 256 bits, which comes to 52 characters; the substrings
					// below assume that length.
					String key = this.encodeZBase32(keyBytes);
					formatedKey+=key.substring(0, 6)+"-";
					// After a 6-character head, i runs 6, 11, 16 and on to 41, giving eight
					// 5-character groups that end at index 46. The final 6 characters at 46 to 52
					// close the key, so the groups are 6, eight of 5, then 6.
					for (int i=6; i<=41; i+=5){
						
						formatedKey+=key.substring(i, i+5)+"-";
						
					}	
					formatedKey+=key.substring(46, 52);
				break;
				}
		
		}
		
		return formatedKey;
	}
	
	public byte[] unFormatKey(String formatedKey) throws Exception {
		
		// Every hyphen is removed and group sizes are not checked. The text is passed to the
		// decoder exactly as typed, with no trimming or case change.
		String key = formatedKey.replace("-", "");

		byte[] keyBytes = this.decodeZBase32(key);
		return keyBytes;
		
		
	}
	
	
	/**
	 * Sizes are traced assuming 2 bytes for a char or a packed date (the parser advances 2 after
	 * each) and 8 for a long. The 100-byte scratch buffer is trimmed to the real length at the
	 * end.
	 */
	private byte[] getDecodedKeyBytes(){
		Date tmpActDate=null;
		Date tmpLicDate=null;
		
		byte[] decodedKeyBytes = new byte[100];

		// BYTE 
		byte[] licenseId  = ByteUtils.charToBytes(this.licenseId);
		byte[] baseLicenseId = ByteUtils.charToBytes(this.baseLicenseId);
		
		// старшие 4 бита - тип ключа, младшие 4 бита - тип продукта
		byte[] keyDef = new byte[] {(byte)(keyType<<4)};
		keyDef[0]=(byte) (keyDef[0] | ((byte)(productType & 0xf)));
		
		
		byte[] agentIdLow = null;
		byte[] agentIdHigh = null;
		
		// Without an agentId both halves stay null, so the Activation, Demo and MacActivation
		// layouts, which copy them, need agentId set beforehand.
		if (agentId!=null){
			agentIdLow = ByteUtils.longToBytes(agentId.getLeastSignificantBits());		
		}
		
		if (agentId!=null){
			agentIdHigh =ByteUtils.longToBytes(agentId.getMostSignificantBits());
		}
		
				
		byte[] dealerNo = ByteUtils.charToBytes(this.dealerNo); //2
		
		
		byte[] numberOfLicesenses = ByteUtils.charToBytes(this.numberOfLicesenses);
		
		// A missing date falls back to now; the chosen value is written back to the field in the
		// branches that encode it.
		if (this.activationDate==null) {
			tmpActDate=new Date();
		} else {
			tmpActDate=this.activationDate;
		}
		
		byte[] activationDate = ByteUtils.pdateToBytes(tmpActDate);
		
		if (this.licenseDate==null)
		{
			tmpLicDate = new Date();
		}
		else	
		{
			tmpLicDate = this.licenseDate;
		}
		
		byte[] licenseDate = ByteUtils.pdateToBytes(tmpLicDate);
				
		// The runtime unit takes the top bit and the count the low 7 bits. For example, unit 1
		// with 12 gives 0x8C, and the parser reads back unit (0x8C>>7)&1 = 1 and count 12. A unit
		// value above 1 loses its higher bits.
		byte[] runtimeSupport = new byte[]{(byte) (this.runtimeUnitSupport<<7 | (this.runtimeSupport&0x7f))};
		
		byte[] runtimeLicense = new byte[]{(byte) (this.runtimeUnitLicense<<7 | (this.runtimeLicense&0x7f))};
		
		// Every type starts with the same 5-byte header: type byte, licenseId, then dealerNo.
		int offset = 0;
		
		offset = this.byteCopy(decodedKeyBytes, keyDef, offset);
		offset = this.byteCopy(decodedKeyBytes, licenseId, offset);
		offset = this.byteCopy(decodedKeyBytes, dealerNo, offset);
		
		
		switch (this.getKeyType())
		{
			// 5 + count 2 + support 1 + date 2 + runtime 1 + one filler byte = 12, and with the
			// 4-byte CRC the total is one 16-byte AES block.
			case ProductKey:
			{
								
				offset = this.byteCopy(decodedKeyBytes, numberOfLicesenses, offset);
					
				offset = this.byteCopy(decodedKeyBytes, runtimeSupport, offset);
							
				offset = this.byteCopy(decodedKeyBytes, licenseDate, offset);
				
				offset = this.byteCopy(decodedKeyBytes, runtimeLicense, offset);
								
				// The filler byte only rounds the payload up to the block boundary; the parser
				// skips it because it stops reading before the CRC.
				byte[] randomBytes = new byte[]{1};	
				offset = this.byteCopy(decodedKeyBytes, randomBytes, offset);
				
				this.licenseDate = tmpLicDate;
				
				break;
			}	
			// 5 + agent 16 + base id 2 + count 2 + date 2 + runtime 1 = 28, plus the CRC gives 32
			// bytes, two blocks.
			case ActivationKey:
			{
				offset = this.byteCopy(decodedKeyBytes, agentIdLow, offset);
				offset = this.byteCopy(decodedKeyBytes, agentIdHigh, offset);
				offset = this.byteCopy(decodedKeyBytes, baseLicenseId, offset);
				offset = this.byteCopy(decodedKeyBytes, numberOfLicesenses, offset);
				offset = this.byteCopy(decodedKeyBytes, activationDate, offset);
				offset = this.byteCopy(decodedKeyBytes, runtimeLicense, offset);	
				
				this.activationDate = tmpActDate;
			break;
			}
			// 5 + support 1 + date 2 + count 2 + base id 2 = 12, plus the CRC gives 16; no filler
			// is needed.
			case SupportKey:
			{
								
				offset = this.byteCopy(decodedKeyBytes, runtimeSupport, offset);
							
				offset = this.byteCopy(decodedKeyBytes, licenseDate, offset);
	
				offset = this.byteCopy(decodedKeyBytes, numberOfLicesenses, offset);
					
				offset = this.byteCopy(decodedKeyBytes, baseLicenseId, offset);
				
				this.licenseDate = tmpLicDate;
			break;
			}
			// 5 + agent 16 + count 2 + runtime 1 + date 2 + two filler bytes = 30, plus the CRC
			// gives 32. The runtime comes before the date here, unlike ActivationKey, and the
			// parser follows this order.
			case DemoKey:
			{
				
				offset = this.byteCopy(decodedKeyBytes, agentIdLow, offset);
				offset = this.byteCopy(decodedKeyBytes, agentIdHigh, offset);
				offset = this.byteCopy(decodedKeyBytes, numberOfLicesenses, offset);			
				offset = this.byteCopy(decodedKeyBytes, runtimeLicense, offset);
				
				offset = this.byteCopy(decodedKeyBytes, activationDate, offset);
				
				byte[] randomBytes = new byte[]{1, 2};	
				offset = this.byteCopy(decodedKeyBytes, randomBytes, offset);
				
				this.activationDate = tmpActDate;
			break;
			}
			// Same field order and 32-byte size as ActivationKey.
			case MacActivationKey:
			{
				
				offset = this.byteCopy(decodedKeyBytes, agentIdLow, offset);
				offset = this.byteCopy(decodedKeyBytes, agentIdHigh, offset);
				offset = this.byteCopy(decodedKeyBytes, baseLicenseId, offset);
				offset = this.byteCopy(decodedKeyBytes, numberOfLicesenses, offset);
				
				offset = this.byteCopy(decodedKeyBytes, activationDate, offset);
				offset = this.byteCopy(decodedKeyBytes, runtimeLicense, offset);
				
				this.activationDate = tmpActDate;
			break;
			}	
			
			
			// 5 + support 1 + date 2 + runtime 1 + base id 2 + one filler byte = 12, plus the CRC
			// gives 16.
			case ProductExtensionKey:
			{
				offset = this.byteCopy(decodedKeyBytes, runtimeSupport, offset);
				
				offset = this.byteCopy(decodedKeyBytes, licenseDate, offset);
				
				offset = this.byteCopy(decodedKeyBytes, runtimeLicense, offset);	
				offset = this.byteCopy(decodedKeyBytes, baseLicenseId, offset);
				byte[] randomBytes = new byte[]{1};	
				offset = this.byteCopy(decodedKeyBytes, randomBytes, offset);
				
				this.licenseDate = tmpLicDate;
			break;
			}
			default:
			{
			
			}
			
		}
		
		// CRC сумма
		byte[] crcBytes = Arrays.copyOf(decodedKeyBytes, offset);
		
		// The checksum covers the header and payload written so far and is appended as the last 4
		// bytes, where parseDecodedKeyBytes expects it.
		byte[] crc = crc32.byte2crc32sum_bytes(crcBytes);
		
		offset = this.byteCopy(decodedKeyBytes, crc, offset);
			
		
		//Обрезаем данные до offset, не имеющие смысла
		return Arrays.copyOf(decodedKeyBytes, offset);
	
	}

	/**
	 * Clears the record, verifies the trailing CRC, and only then reads the header and the
	 * per-type fields at the same offsets getDecodedKeyBytes wrote them; a mismatch throws an
	 * Exception whose cause says CRC Error.
	 */
	private void parseDecodedKeyBytes	(byte[] decodedKeyBytes) throws Exception {
		
		this.clear();
		//общий смещение
		int offset =0;
		
		int len = decodedKeyBytes.length;
			
		byte[] crc = new byte[4];
		
		// Copies the last 4 bytes, the stored checksum, into crc.
		this.byteCopy(crc, decodedKeyBytes, len - 4, 4);
				
		byte[] crcBytes = Arrays.copyOf(decodedKeyBytes, len - 4);
		byte[] crcKey = crc32.byte2crc32sum_bytes(crcBytes);
	
		boolean crcValid = true;
		
		// Every byte is compared with no early exit; one differing byte makes the key invalid.
		for (int i=0; i<crc.length; i++)
		{
			crcValid &= crc[i] == crcKey[i];
		}
		
		
		if (crcValid)
		{
			// Splits the type byte back into keyType (high 4 bits) and productType (low 4 bits),
			// the reverse of the packing in getDecodedKeyBytes.
			byte keyDef = decodedKeyBytes[offset];
			keyType = (byte)(keyDef >> 4);
			productType = (byte)(keyDef & 0xf);
			offset++;
			
			licenseId = ByteUtils.bytesToChar( decodedKeyBytes, offset);
			offset+=2;
			
			dealerNo = ByteUtils.bytesToChar( decodedKeyBytes, offset);
			offset+=2;
			
			// Each branch must read the same fields in the same order as the matching pack branch.
			// Filler bytes are not read, and types without a branch keep only the header.
			switch (this.getKeyType()) {
			
				case ProductKey:
				{
					numberOfLicesenses = ByteUtils.bytesToChar( decodedKeyBytes, offset);
					offset+=2;
									
					byte runtimeSupport =  decodedKeyBytes[offset];
					this.runtimeUnitSupport = (byte)((runtimeSupport>>7)&1);
					this.runtimeSupport = (byte)(runtimeSupport&0x7f);
					offset+=1;
			
					licenseDate = ByteUtils.bytesToPDate(decodedKeyBytes, offset);
					offset+=2;				
					
					byte runtimeLicense =  decodedKeyBytes[offset];
					this.runtimeUnitLicense = (byte)((runtimeLicense>>7)&1);
					this.runtimeLicense = (byte)(runtimeLicense&0x7f);
					offset+=1;
					
					break;
				}	
				case ActivationKey:
				{
					long agentIdLow = ByteUtils.bytesToLong(decodedKeyBytes, offset);
					offset+=8;
					
					long agentIdHigh = ByteUtils.bytesToLong(decodedKeyBytes, offset);
					offset+=8;
					
					// The low half was written first, so it is read first and passed second to the
					// UUID constructor.
					this.agentId = new UUID(agentIdHigh, agentIdLow);
										
					baseLicenseId = ByteUtils.bytesToChar( decodedKeyBytes, offset);
					offset+=2;
					
					numberOfLicesenses = ByteUtils.bytesToChar( decodedKeyBytes, offset);
					offset+=2;
					
					activationDate = ByteUtils.bytesToPDate(decodedKeyBytes, offset);
					offset+=2;
																
					byte runtimeLicense =  decodedKeyBytes[offset];
					this.runtimeUnitLicense = (byte)((runtimeLicense>>7)&1);
					this.runtimeLicense = (byte)(runtimeLicense&0x7f);
					offset+=1;
					
					break;
				}
				case SupportKey:
				{
								
					byte runtimeSupport =  decodedKeyBytes[offset];
					this.runtimeUnitSupport = (byte)((runtimeSupport>>7)&1);
					this.runtimeSupport = (byte)(runtimeSupport&0x7f);
					offset+=1;
			
					licenseDate = ByteUtils.bytesToPDate(decodedKeyBytes, offset);
					offset+=2;				
					
					numberOfLicesenses = ByteUtils.bytesToChar( decodedKeyBytes, offset);
					offset+=2;
					
					baseLicenseId = ByteUtils.bytesToChar( decodedKeyBytes, offset);
					offset+=2;
					
					break;
				}	
				case DemoKey:
				{
					
					long agentIdLow = ByteUtils.bytesToLong(decodedKeyBytes, offset);
					offset+=8;
							
					long agentIdHigh = ByteUtils.bytesToLong(decodedKeyBytes, offset);
					offset+=8;
					
					this.agentId = new UUID(agentIdHigh, agentIdLow);
										
					numberOfLicesenses = ByteUtils.bytesToChar( decodedKeyBytes, offset);
					offset+=2;
					
					// The runtime byte precedes the activation date for demo keys, matching the
					// pack order.
					byte runtime =  decodedKeyBytes[offset];
					this.runtimeUnitLicense = (byte)((runtime>>7)&1);
					this.runtimeLicense = (byte)(runtime&0x7f);
					offset+=1;
					
					activationDate = ByteUtils.bytesToPDate(decodedKeyBytes, offset);
					offset+=2;
					
					break;
				}
				case MacActivationKey:
				{
					long agentIdLow = ByteUtils.bytesToLong(decodedKeyBytes, offset);
					offset+=8;
							
					long agentIdHigh = ByteUtils.bytesToLong(decodedKeyBytes, offset);
					offset+=8;
					
					this.agentId = new UUID(agentIdHigh, agentIdLow);
										
					baseLicenseId = ByteUtils.bytesToChar( decodedKeyBytes, offset);
					offset+=2;
					
					numberOfLicesenses = ByteUtils.bytesToChar( decodedKeyBytes, offset);
					offset+=2;
					
					activationDate = ByteUtils.bytesToPDate(decodedKeyBytes, offset);
					offset+=2;
																
					byte runtimeLicense =  decodedKeyBytes[offset];
					this.runtimeUnitLicense = (byte)((runtimeLicense>>7)&1);
					this.runtimeLicense = (byte)(runtimeLicense&0x7f);
					offset+=1;
						
					break;
				}
				
				case ProductExtensionKey:
				{
									
					byte runtimeSupport =  decodedKeyBytes[offset];
					this.runtimeUnitSupport = (byte)((runtimeSupport>>7)&1);
					this.runtimeSupport = (byte)(runtimeSupport&0x7f);
					offset+=1;
			
					licenseDate = ByteUtils.bytesToPDate(decodedKeyBytes, offset);
					offset+=2;				
					
					byte runtimeLicense =  decodedKeyBytes[offset];
					this.runtimeUnitLicense = (byte)((runtimeLicense>>7)&1);
					this.runtimeLicense = (byte)(runtimeLicense&0x7f);
					offset+=1;
										
					baseLicenseId = ByteUtils.bytesToChar( decodedKeyBytes, offset);
					offset+=2;		
					
					break;
				}
				
				default:{}
								
			}	
		}
		else
		{
			// Исключение в случае неверно введённого ключа
			throw new Exception ("Invalid License Key", new Throwable("CRC Error"));	
		}	
	}
	
	/**
	 * Writes the whole of data into buffer at offset and returns the offset just past it, which
	 * callers chain from one field to the next.
	 */
	private int byteCopy(byte[] buffer, byte[] data, int offset){
		
		System.arraycopy(data, 0, buffer, offset, data.length);
		offset+= data.length ;
	   return 	offset;
	}
	
	/**
	 * Copies lenght bytes from data, starting at offset, into the start of buffer.
	 */
	private int byteCopy(byte[] buffer, byte[] data, int offset, int lenght){
		
		System.arraycopy(data, offset, buffer, 0, lenght);
		offset+= data.length ;
	   return 	offset;
	}
	
	@Override
	public String toString() {
		// Shows keyType, productType and the runtime fields as raw numbers. agentId and the two
		// dates appear only when they are set.
		return "LicenseKey [licenseId=" + this.getLicenseId() + ", baseLicenseId=" + this.getBaseLicenseId()
				+ ", keyType=" + keyType + ", productType=" + this.productType + ", " + (agentId != null ? "agentId="
				+ agentId + ", " : "") + "dealerNo=" + this.getDealerNo() + ", "
				+"numberOfLicesenses=" + this.getNumberOfLicesenses() + ", " + "runtimeUnitSupport="
				+ this.runtimeUnitSupport + ", runtimeSupport=" + this.runtimeSupport + ", " +
				", runtimeUnitLicense="	+ this.runtimeUnitLicense + ", runtimeLicense="	+ this.runtimeLicense + ", "	+
				(activationDate != null ? "activationDate=" + activationDate : "") + 
				(licenseDate != null ? "licenseDate=" + licenseDate : "") + "]";
		}
	
//Работа с датами
	
	
	@XmlJavaTypeAdapter(DateAdapter.class)
    public Date  getLicenseUntil()
    {
    	// Only Demo, Activation, MacActivation, Product and ProductExtension keys have a license
    	// end; every other type, SupportKey included, gets null.
    	if (this.getKeyType() != LicenseKeyTypes.DemoKey && 
    			this.getKeyType() != LicenseKeyTypes.ActivationKey && 
    			this.getKeyType() != LicenseKeyTypes.MacActivationKey &&
    			this.getKeyType() != LicenseKeyTypes.ProductKey &&
    			this.getKeyType() != LicenseKeyTypes.ProductExtensionKey) 
    	{
    		return null;
    	}
    	
    	// A product key for SCAgent has no license end, so the license never runs out.
    	if (this.getKeyType() == LicenseKeyTypes.ProductKey && this.getProductType() == ProductTypes.SCAgent) {
    		return null;
    	}
    	Date result = null;
        // A runtime of 0 means no end date. Product and ProductExtension keys then need
        // licenseDate set and the other types activationDate, because Calendar.setTime(null)
        // throws.
        if (this.runtimeLicense >0)
        {
            Calendar cal = new GregorianCalendar();
            
            if (this.getKeyType() == LicenseKeyTypes.ProductKey  || this.getKeyType() == LicenseKeyTypes.ProductExtensionKey)
            	cal.setTime(this.licenseDate);
            else
            	cal.setTime(this.activationDate);
            
            
            // Example: activation on 10 January with 30 Days ends on 9 February. With Months, 31
            // January plus 1 ends on the last day of February, because Calendar.add clamps the day
            // of month.
            if (this.getRuntimeUnitLicense() == RuntimeUnits.Days )
                            	cal.add(Calendar.DAY_OF_YEAR, this.runtimeLicense);
            
            if ((this.getRuntimeUnitLicense()== RuntimeUnits.Months ))
                             	cal.add(Calendar.MONTH, this.runtimeLicense);
            
            result = cal.getTime();
        
        }

        return result;
   }
	
	@XmlJavaTypeAdapter(DateAdapter.class)
     public Date  getSupportUntil()
     {
	     // A demo key's support ends whenever its license ends.
	     if (this.getKeyType() == LicenseKeyTypes.DemoKey) {
     		return this.getLicenseUntil();
     	}     		
     		
    	// Only Product, ProductExtension and Support keys carry a support term; other types get
    	// null, which the active check treats as unlimited.
    	if (this.getKeyType() != LicenseKeyTypes.ProductKey &&  
    			this.getKeyType() != LicenseKeyTypes.ProductExtensionKey &&
    			this.getKeyType() != LicenseKeyTypes.SupportKey) {
    		return null;
    	}
    	
     	Date result = null;
     	Calendar cal = new GregorianCalendar();
     	
     	// Requires licenseDate to be set, or setTime throws.
     	if (this.getKeyType() == LicenseKeyTypes.ProductKey  || 
     			this.getKeyType() == LicenseKeyTypes.ProductExtensionKey ||
     			this.getKeyType() == LicenseKeyTypes.SupportKey )
     		cal.setTime(this.licenseDate);
     	else
     		cal.setTime(this.activationDate);
     	
         // Unlike the license end, a zero runtimeSupport is not treated as unlimited: support then
         // ends at licenseDate itself. For example, licenseDate 1 March with 2 Months ends on 1
         // May.
         if (this.getRuntimeUnitSupport() == RuntimeUnits.Days )
                      	cal.add(Calendar.DAY_OF_YEAR, this.runtimeSupport);
         
         if ((this.getRuntimeUnitSupport()== RuntimeUnits.Months ))
                          	cal.add(Calendar.MONTH, this.runtimeSupport);
         
         result = cal.getTime();
         
         return result;
     }
	
////Параметры ключей
	public void setParams(DemoKeyParams params)
	{
		// Each overload also sets keyType, which selects the byte layout generateKey will use, so
		// calling it chooses the kind of key that is produced.
		this.numberOfLicesenses = (char)params.getNumberOfLicesenses();
		this.productType =(byte)params.getProductType().getValue();
		this.dealerNo = (char)params.getDealerNo();
		this.keyType = (byte)LicenseKeyTypes.DemoKey.getValue();
		this.runtimeUnitLicense =(byte)params.getRuntimeUnitLicense().getValue();
		this.runtimeLicense = (byte)params.getRuntimeLicense();
		this.activationDate = params.getActivationDate();
		// Only the first 36 characters of the parameter's agent id are parsed, as in setAgentId.
		agentId = UUID.fromString(params.getAgentId().substring(0, 36));
		
	}
	
	/**
	 * Product keys carry no agentId, so only licenseDate and the two runtime pairs matter beyond
	 * the header.
	 */
	public void setParams(ProductKeyParams params)
	{
		this.numberOfLicesenses = (char)params.getNumberOfLicesenses();
		this.productType =(byte)params.getProductType().getValue();
		this.dealerNo = (char)params.getDealerNo();
		this.keyType = (byte)LicenseKeyTypes.ProductKey.getValue();
		this.runtimeUnitLicense =(byte)params.getRuntimeUnitLicense().getValue();
		this.runtimeLicense = (byte)params.getRuntimeLicense();
		this.runtimeUnitSupport =(byte)params.getRuntimeUnitSupport().getValue();
		this.runtimeSupport = (byte)params.getRuntimeSupport();
		this.licenseDate = params.getLicenseDate();
	}

	public void setParams(ProductExtensionKeyParams params)
	{
		this.numberOfLicesenses = (char)params.getNumberOfLicesenses();
		this.productType =(byte)params.getProductType().getValue();
		this.dealerNo = (char)params.getDealerNo();
		this.keyType = (byte)LicenseKeyTypes.ProductExtensionKey.getValue();
		this.runtimeUnitLicense =(byte)params.getRuntimeUnitLicense().getValue();
		this.runtimeLicense = (byte)params.getRuntimeLicense();
		
		this.runtimeUnitSupport =(byte)params.getRuntimeUnitSupport().getValue();
		this.runtimeSupport = (byte)params.getRuntimeSupport();
		this.licenseDate = params.getLicenseDate();
	}
	
	public void setParams(ActivationKeyParams params)
	{
		this.numberOfLicesenses = (char)params.getNumberOfLicesenses();
		// productType and dealerNo are not set here and keep whatever the object already held
		// before encoding.
		this.keyType = (byte) LicenseKeyTypes.ActivationKey.getValue();
		this.activationDate = params.getActivationDate();
		agentId = UUID.fromString(params.getAgentId().substring(0, 36));
	}


	public void setParams(SupportKeyParams params)
	{
		this.numberOfLicesenses = (char)params.getNumberOfLicesenses();
		this.keyType = (byte) LicenseKeyTypes.SupportKey.getValue();
		// Sets the license date and support term, the same fields the SupportKey layout encodes
		// alongside the count.
		this.licenseDate = params.getLicenseDate();
		this.runtimeUnitSupport =(byte)params.getRuntimeUnitSupport().getValue();
		this.runtimeSupport = (byte)params.getRuntimeSupport();
	}
	
	public void setParams(MacActivationKeyParams params)
	{
		// Does not set agentId, which the MacActivationKey layout copies, so it has to be set
		// separately before generateKey.
		this.keyType = (byte) LicenseKeyTypes.MacActivationKey.getValue();
		this.numberOfLicesenses = (char)params.getNumberOfLicesenses();
		this.activationDate = params.getActivationDate();
		
	}

////Значения 
	
	public void setValues(ProductKeyValues values)
	{
		// Copies the decoded fields out and adds the computed license and support end dates; the
		// chars and bytes widen to int on the way.
		values.setNumberOfLicesenses(this.numberOfLicesenses);
		
		values.setProductType (ProductTypes.get(this.productType));
		values.setKeyType(LicenseKeyTypes.get(this.keyType));
		values.setDealerNo(this.dealerNo);
		values.setRuntimeUnitLicense(RuntimeUnits.get(this.runtimeUnitLicense));
		values.setRuntimeLicense(this.runtimeLicense);
		values.setRuntimeUnitSupport(RuntimeUnits.get(this.runtimeUnitSupport));
		values.setRuntimeSupport(this.runtimeSupport);
		values.setLicenseDate(this.licenseDate);
		
		// Both end dates are computed at call time from licenseDate and the runtime fields, so
		// licenseDate must be non-null.
		values.setLicenseValidUntil(this.getLicenseUntil());
		values.setSupportValidUntil(this.getSupportUntil());
		values.setLicenseId(this.licenseId);
		values.setBaseLicenseId(this.baseLicenseId);
	}	
	
	public void setValues(ProductExtensionKeyValues values)
	{
		values.setNumberOfLicesenses(this.numberOfLicesenses);
		
		values.setProductType (ProductTypes.get(this.productType));
		values.setKeyType(LicenseKeyTypes.get(this.keyType));
		values.setDealerNo(this.dealerNo);
		values.setRuntimeUnitLicense(RuntimeUnits.get(this.runtimeUnitLicense));
		values.setRuntimeLicense(this.runtimeLicense);
		values.setRuntimeUnitSupport(RuntimeUnits.get(this.runtimeUnitSupport));
		values.setRuntimeSupport(this.runtimeSupport);
		values.setLicenseDate(this.licenseDate);
		
		values.setLicenseValidUntil(this.getLicenseUntil());
		values.setSupportValidUntil(this.getSupportUntil());
		values.setLicenseId(this.licenseId);
		values.setBaseLicenseId(this.baseLicenseId);
	}	
	
	public void setValues(ActivationKeyValues values)
	{
		values.setNumberOfLicesenses(this.numberOfLicesenses);
		
		values.setProductType (ProductTypes.get(this.productType));
		values.setKeyType(LicenseKeyTypes.get(this.keyType));
		values.setDealerNo(this.dealerNo);
		values.setRuntimeUnitLicense(RuntimeUnits.get(this.runtimeUnitLicense));
		values.setRuntimeLicense(this.runtimeLicense);
		values.setActivationDate(this.activationDate);	
		values.setActivationValidUntil(this.getLicenseUntil());
		// Calls agentId.toString() directly, so a null agentId throws here.
		values.setAgentId(this.agentId.toString());
		values.setLicenseId(this.licenseId);
		values.setBaseLicenseId(this.baseLicenseId);
	}
	
	public void setValues(SupportKeyValues values)
	{
		values.setNumberOfLicesenses(this.numberOfLicesenses);
		values.setProductType (ProductTypes.get(this.productType));
		values.setKeyType(LicenseKeyTypes.get(this.keyType));
		values.setDealerNo(this.dealerNo);
		values.setRuntimeUnitSupport(RuntimeUnits.get(this.runtimeUnitSupport));
		values.setRuntimeSupport(this.runtimeSupport);
		values.setLicenseDate(this.licenseDate);
		values.setSupportValidUntil(this.getSupportUntil());
		values.setLicenseId(this.licenseId);
		values.setBaseLicenseId(this.baseLicenseId);
	}
	
	public void setValues(MacActivationKeyValues values)
	{
		values.setNumberOfLicesenses(this.numberOfLicesenses);
		
		values.setProductType (ProductTypes.get(this.productType));
		values.setKeyType(LicenseKeyTypes.get(this.keyType));
		values.setDealerNo(this.dealerNo);
		values.setRuntimeUnitLicense(RuntimeUnits.get(this.runtimeUnitLicense));
		values.setRuntimeLicense(this.runtimeLicense);
		values.setActivationDate(this.activationDate);	
		values.setActivationValidUntil(this.getLicenseUntil());
		values.setAgentId(this.agentId.toString());
		values.setLicenseId(this.licenseId);
		values.setBaseLicenseId(this.baseLicenseId);
	}
	
	public void setValues(DemoKeyValues values)
	{
		values.setNumberOfLicesenses(this.numberOfLicesenses);
		
		values.setProductType (ProductTypes.get(this.productType));
		values.setKeyType(LicenseKeyTypes.get(this.keyType));
		values.setDealerNo(this.dealerNo);
		values.setRuntimeUnitLicense(RuntimeUnits.get(this.runtimeUnitLicense));
		values.setRuntimeLicense(this.runtimeLicense);
		values.setActivationDate(this.activationDate);	
		values.setLicenseValidUntil(this.getLicenseUntil());
		values.setAgentId(this.agentId.toString());
		// Demo values get the license end date but no base license id or support end.
		values.setLicenseId(this.licenseId);
	}

}
