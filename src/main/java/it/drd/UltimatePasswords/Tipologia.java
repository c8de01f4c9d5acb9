/*
 * Holds one card type as a plain pair of a numeric id and a description string, with a getter and
 * a setter for each and no checks on either value.
 */
package it.drd.UltimatePasswords;

public class Tipologia {
	private long pIdTipologia;
	private String pDescrizioneTipologia;

	public long getpIdTipologia() {
		return pIdTipologia;
	}
	public void setpIdTipologia(long pIdTipologia) {
		this.pIdTipologia = pIdTipologia;
	}
	public String getpDescrizioneTipologia() {
		return pDescrizioneTipologia;
	}
	public void setpDescrizioneTipologia(String pDescrizioneTipologia) {
		this.pDescrizioneTipologia = pDescrizioneTipologia;
	}
}
