/*
 * Builds key strings from short fragments and compares a given key with the built one. buildKey
 * steps the field state through a loop, and each part method picks its fragment from the current
 * state. buildBlocks does the same with the field i. The helpers are only meaningful while those
 * loops are running.
 */
package jp.co.tellatro.hypas.core.license;

public class KeyChecker {
	private int state = 0;
	private int i = 0;

	public KeyChecker() {
		super();

	}


	/**
	 * Returns true only on an exact string match with buildKey(length); a null key, a mismatch or
	 * any exception gives false.
	 */
	public boolean isValidKey(String key,int length)
	{
		if(key == null)
		{
			return false;
		}else{
			try	{
				String k2 = buildKey(length);

				if(! key.equals(k2))
				{
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	private String firstPart(){
		String A = "Da";
		String B = "fS";
		String C = "TF";
		String tmp = "";

		// States not listed here give "", so that call adds nothing to the key.
		if(state == 1) tmp = C;
		else if(state == 5) tmp = A;
		else if(state == 6) tmp = B;
		else tmp = "";

		return tmp;
	}

	private String secondPart(){
		String A = "HL";
		String B = "N1";
		String C = "gF";
		String tmp = "";

		if(state == 7) tmp = A;
		else if(state == 2) tmp = B;
		else if(state == 0) tmp = C;
		else tmp = "";

		return tmp;
	}

	private String thirdPart(){
		String A = "Mu";
		String B = "Si";

		String tmp = "";

		if(state == 3) tmp = A;
		else if(state == 4) tmp = B;
		else tmp = "";

		return tmp;
	}

	public String buildKey(int length){
		String key_c = "";

		// For 8, state counts up from 0 to 7 and calls the first, second and third parts. For any
		// other length, state counts down from length to 1 and calls first, third, first. A length
		// of zero or less gives "".
		if(length == 8)
		{
			for(state = 0;state<length;state++){

				key_c += firstPart();
				key_c += secondPart();
				key_c += thirdPart();
			}
		}else{
			for(state = length;state>0;state--){

				key_c += firstPart();
				key_c += thirdPart();
				key_c += firstPart();
			}
		}

		return key_c;
	}

	/**
	 * A blockSize of zero or less gives "". For i above 4, each block helper returns the same
	 * fragment, so every extra block repeats the same text.
	 */
	public String buildBlocks(int blockSize)
	{
		String tmp = "";
		for(i = 0;i<blockSize;i++)
		{
			tmp += blockHead();
			tmp += blockMiddle();
			tmp += blockTail();
		}
		return tmp;
	}

	private String blockHead()
	{
		String A = "9A";
		String B = "4E";
		String tmp1 = "";

		// Indices not listed and not above 4 give "", so that pass adds nothing.
		if     (i == 0) tmp1 = A;
		else if(i == 3) tmp1 = B;
		else if(i > 4) tmp1 = A + B;
		else           tmp1 = "";

		return tmp1;
	}

	private String blockMiddle()
	{
		String A = "RW";
		String tmp1 = "";

		if     (i == 1) tmp1 = A;
		else if(i > 4) tmp1 = A + ";";
		else           tmp1 = "";

		return tmp1;
	}

	private String blockTail()
	{
		String A = "8U";
		String B = "HY";
		String tmp1 = "";

		if     (i == 2) tmp1 = A;
		else if(i == 4) tmp1 = B;
		else if(i > 4) tmp1 = A;
		else           tmp1 = "";

		return tmp1;
	}

}
