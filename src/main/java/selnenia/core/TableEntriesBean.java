/*
 * Carries the results of building a certificate table: the table model, the alias list, one chosen
 * alias, a status flag, a string-to-string serial map and the certificates. The setters keep the
 * references they are given. serialMap and certList start empty, while the other fields start null
 * or false until set.
 */
package selnenia.core;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.table.TableModel;

public class TableEntriesBean {

	private TableModel tableModel;

	private List<String> aliases;

	private String aliasName;

	private boolean status;

	public String getAliasName() {
		return aliasName;
	}

	public void setAliasName(String aliasName) {
		this.aliasName = aliasName;
	}

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public List<String> getAliases() {
		return aliases;
	}

	public void setAliases(List<String> aliases) {
		this.aliases = aliases;
	}

	public TableModel getTableModel() {
		return tableModel;
	}

	public void setTableModel(TableModel tableModel) {
		this.tableModel = tableModel;
	}

	private HashMap<String,String> serialMap=new HashMap<String,String>();

	/**
	 * Returns the live map, so changes a caller makes show up here.
	 */
	public HashMap<String, String> getSerialMap() {
		return serialMap;
	}

	public void setSerialMap(HashMap<String, String> serialMap) {
		this.serialMap = serialMap;
	}

	private ArrayList<X509Certificate> certList=new ArrayList<X509Certificate>();

	public ArrayList<X509Certificate> getCertList() {
		return certList;
	}



	public void setCertList(ArrayList<X509Certificate> certList) {
		this.certList = certList;
	}


	

}
