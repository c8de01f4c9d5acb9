/*
 * Plain holder for one stored entry: ids for the entry and its type, service name, description,
 * login, password, web address, last-use date, use count, favourite, colour and image. Every value
 * is reached through a getter/setter pair. setpScheda builds and returns a new instance instead of
 * changing the one it is called on.
 */
package it.drd.UltimatePasswords;

public class Scheda {
	private long pIdTipologia, pIdScheda;
	private String pNomeServizio, pDescrizioneScheda, pLogin,pPassword,pWww;
	/**
	 * Stored as long; SchedaAdapter casts colour and image to int before drawing them.
	 */
	private long pDataUltimaUtilizzo, pNumeroUtilizzo, pPreferito, pColore, pImmagine;
	

	public long getpIdTipologia() {
		return pIdTipologia;
	}
	public void setpIdTipologia(long pIdTipologia) {
		this.pIdTipologia = pIdTipologia;
	}
	public long getpIdScheda() {
		return pIdScheda;
	}
	public void setpIdScheda(long pIdScheda) {
		this.pIdScheda = pIdScheda;
	}
	public String getpNomeServizio() {
		return pNomeServizio;
	}
	public void setpNomeServizio(String pNomeServizio) {
		this.pNomeServizio = pNomeServizio;
	}
	public String getpDescrizioneScheda() {
		return pDescrizioneScheda;
	}
	public void setpDescrizioneScheda(String pDescrizioneScheda) {
		this.pDescrizioneScheda = pDescrizioneScheda;
	}
	public String getpLogin() {
		return pLogin;
	}
	public void setpLogin(String pLogin) {
		this.pLogin = pLogin;
	}
	public String getpPassword() {
		return pPassword;
	}
	public void setpPassword(String pPassword) {
		this.pPassword = pPassword;
	}
	public String getpWww() {
		return pWww;
	}
	public void setpWww(String pWww) {
		this.pWww = pWww;
	}
	public long getpDataUltimoUtilizzo() {
		return pDataUltimaUtilizzo;
	}
	public void setpDataUltimoUtilizzo(long pDataUltimaUtilizzo) {
		this.pDataUltimaUtilizzo = pDataUltimaUtilizzo;
	}
	public long getpNumeroUtilizzo() {
		return pNumeroUtilizzo;
	}
	public void setpNumeroUtilizzo(long pNumeroUtilizzo) {
		this.pNumeroUtilizzo = pNumeroUtilizzo;
	}
	public long getpPreferito() {
		return pPreferito;
	}
	public void setpPreferito(long pPreferito) {
		this.pPreferito = pPreferito;
	}
	public long getpColore() {
		return pColore;
	}
	public void setpColore(long pColore) {
		this.pColore = pColore;
	}
	public long getpImmagine() {
		return pImmagine;
	}
	public void SetpImmagine(long pImmagine) {
		this.pImmagine = pImmagine;
	}
	// l'id scheda viene impostato due volte: vale l'ultimo parametro
	public Scheda setpScheda( long pIdScheda,long pIdTipologia,String pNomeServizio, String pDescrizioneScheda, String pLogin,String pPassword, long pDataUltimaUtilizzo, long pNumeroUtilizzo, long pPreferito, long pColore, String pWww,long pIdSchedaFinale) {
		// The receiver is never modified, so any instance can serve as a factory. pImmagine is not
		// among the parameters and stays 0 in the result.
		Scheda mScheda = new Scheda();
		mScheda.setpIdScheda(pIdScheda);
		mScheda.setpIdTipologia(pIdTipologia);
		mScheda.setpNomeServizio(pNomeServizio);
		mScheda.setpDescrizioneScheda(pDescrizioneScheda);
		mScheda.setpLogin(pLogin);
		mScheda.setpPassword(pPassword);
		mScheda.setpDataUltimoUtilizzo(pDataUltimaUtilizzo);
		mScheda.setpNumeroUtilizzo(pNumeroUtilizzo);
		mScheda.setpWww(pWww);
		mScheda.setpPreferito(pPreferito);
		mScheda.setpIdScheda(pIdSchedaFinale);
		mScheda.setpColore(pColore);
		return mScheda;
	}
	

}
