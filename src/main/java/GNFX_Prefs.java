import java.io.Serializable;

/**Contains the user's identity information and license code and source for validating them.
*/
public class GNFX_Prefs implements Serializable{

	/**
	 * Fixed so stored preferences still read back if this class changes shape.
	 */
	static final long serialVersionUID = 2987963093086842668L;
	
	/**create a new preferences object
	*@param lock lock provided by the developer
	*/
	public GNFX_Prefs(long lock){
		this.lock = lock;
		first = "";
		last = "";
		code = "";
	}

	/**sets the user's first name
	*/
	public void setFirst(String first){
		this.first = first;
	}
	
	/**sets the user's last name
	*/
	public void setLast(String last){
		this.last = last;
	}
	
	/**sets the license key
	*/
	public void setCode(String code){
		this.code = code;
	}
	
	/**gets the user's first name
	*@return the user's first name, an empty string if it hasn't been set yet
	*/
	public String getFirst(){
		return first;
	}
	
	/**gets the user's last name
	*@return the user's last name, an empty string if it hasn't been set yet
	*/
	public String getLast(){
		return last;
	}
	
	/**is the app registered?
	*@return true if the app has been registered, false otherwise
	*/
	public boolean isRegistered(){
		// Names and code must all be non-empty; charAt(0) below relies on that check.
		boolean out = false;
		if(first.length() != 0 && last.length() != 0 && code.length() != 0){
			// Example: last "Li" pads to "Liqqq" and cuts to "Liqq"; first "Ann" then gives
			// "ALiqq".
			String ev = last;
			while(ev.length() < 5){
				ev = ev + "q";
			}
			ev = ev.substring(0, 4);
			ev = first.charAt(0) + ev;
			
			// The code is read in base 17 and the name key in base 36; they must match after the
			// key is scaled by lock.
			long leftHand = toBaseTen(code, 17);
			long rightHand = toBaseTen(ev, 36) * lock;
			
			out = leftHand == rightHand;
		}
		return out;
	}

	private String baseConverter(String number, int fromBase, int toBase){
		String list = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		
		long dec = toBaseTen(number, fromBase);
		number = "";
		
		int magnitude = (int) Math.floor(Math.log(dec) / Math.log(toBase));
		for(int i = magnitude; i >= 0; i--){
			int amount = (int) Math.floor(dec / Math.pow(toBase, i));
			number += list.charAt(amount);
			dec -= amount * Math.pow(toBase, i);
		}
		return number;
	}
	
	private long toBaseTen(String number, int base){
		// Upper-casing makes letter digits case-insensitive; a character outside the list counts
		// as -1.
		number = number.toUpperCase();
		String list = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		
		long dec = 0L;
		for(int i = 0; i < number.length(); i++){
			dec += (long) (list.indexOf(number.charAt(i)) * Math.pow(base, number.length() - i - 1));
		}
		return dec;
	}
	
	private String first;
	private String last;
	private String code;
	private long lock;
}
