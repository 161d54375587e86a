/*
 * Builds read-only four-column Swing table models (subject CN, issuer CN, hex serial, expiry date)
 * that list certificates, together with the identifiers the rows stand for. The getTableEntries
 * and getTokenTableEntries methods walk the key entries of one or two KeyStores, or certificates
 * read from a PKCS#11 token. Each certificate must pass a serial/issuer match, an optional
 * validity check, an issuer filter, and a key-usage or policy-class filter, and the results are
 * packed into a TableEntriesBean. Rows and identifiers are appended together, so row i belongs to
 * aliases.get(i) until the blank rows that pad every table to at least six. _fixAliases rewrites
 * Windows certificate store aliases by reflection and has to run before aliases() is read.
 */
package selnenia.core;

import selnenia.Store;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.X509Extensions;

public class Util {
	/**
	 * Returns a one-row, one-column model holding message under header colname; unlike the
	 * certificate tables built below, its cell stays editable, as DefaultTableModel allows by
	 * default.
	 */
	public static TableModel getMessageDefaultTableModel(String colname, String message) {
		String[][] obdata = { { message } };
		String[] icolnames = { colname };
		TableModel omodel = new DefaultTableModel(obdata, icolnames);
		return omodel;
	}
	
	/**
	 * Looks nm up through the class loader, so it is a classpath resource path without a leading
	 * slash; when nothing is found it logs to stderr and returns null, so callers must handle a
	 * null icon.
	 */
	public static ImageIcon getImageIcon(String nm, String desc) {
		ImageIcon imgIcon = null;

		URL filename = Util.class.getClassLoader().getResource(nm);
		if (filename == null) {
			System.err.println("Util getImage : resource not found:" + nm);
			return imgIcon;
		}
		imgIcon = new ImageIcon(filename, desc);
		return imgIcon;
	}

	/**
	 * Lists the key entries of iks whose certificate passes the match held in
	 * Store.getCertificateDetails, is valid right now, and passes the key-usage filter chosen by
	 * Store.getcertType; an entry whose issuer CN matches issuer as a whole regular expression is
	 * left out.
	 */
	public static TableEntriesBean getTableEntries(KeyStore iks, boolean flg,
			String issuer) throws KeyStoreException {
		// Runs before aliases() so the enumeration already carries the hash-suffixed names, and
		// the aliases handed back can tell apart certificates that share a name in the Windows
		// store.
		_fixAliases(iks);
		List<String> aliases = null;
		Enumeration<String> eAliases = iks.aliases();
		
		DefaultTableModel tableModel = new DefaultTableModel() {
			public final boolean isCellEditable(int row, int column) {
				// all cells false
				return false;
			}
		};

		// Four headers; every row added below must supply its values in this same order: subject
		// CN, issuer CN, hex serial, expiry date.
		List<String> colNames = new ArrayList();
		colNames.add("Common Name");
		colNames.add("Issuer Name");
		colNames.add("Serial No");
		colNames.add("Expiry Date");

		Iterator<String> itr = colNames.iterator();
		while (itr.hasNext()) {
			tableModel.addColumn(itr.next());
		}

		String alias;
		if (eAliases != null) {
			aliases = new ArrayList();
			while (eAliases.hasMoreElements()) {
				alias = eAliases.nextElement();
				// Only entries with a private key are listed; trusted-certificate entries are
				// skipped.
				if (iks.isKeyEntry(alias)) {
					X509Certificate ax509 = (X509Certificate) iks.getCertificate(alias);

					X500Parser subjectParser, issuerParser;
					subjectParser = new X500Parser(ax509.getSubjectX500Principal());
					issuerParser = new X500Parser(ax509.getIssuerX500Principal());

					boolean searchFalg = false;
					String CN = subjectParser.getCN();
					String ISSUER_CN = issuerParser.getCN();
					// The serial is cut to its low 64 bits before hex conversion, so it equals the
					// full hex form only for serials that fit in 63 bits; for example serial 6699
					// becomes "1a2b". Matching below uses this form, and so does the row.
					long Serial = ax509.getSerialNumber().longValue();
					String Serialno = Long.toHexString(Serial);
					
					String serial = "";
					String cn = "";
					// Store holds the wanted certificate as "serial~issuerCN"; for example
					// "1a2b~Demo CA" picks the entry with hex serial 1a2b whose issuer CN is Demo
					// CA.
					String certifiacteDetails = Store.getCertificateDetails();
					if (certifiacteDetails != null && !certifiacteDetails.isEmpty()) {
						String[] certifiacteDetailsArray = certifiacteDetails.split("~");
						serial = certifiacteDetailsArray[0];
						cn = certifiacteDetailsArray[1];
					}

					// With no serial or no CN to match, every key entry passes. Otherwise only the
					// entry whose hex serial and issuer CN equal the stored values passes,
					// ignoring case and the spaces around the stored parts.
					if (serial.isEmpty() || cn.isEmpty()) {
						searchFalg = true;
					} else {
						if (serial.trim().equalsIgnoreCase(Serialno) && cn.trim().equalsIgnoreCase(ISSUER_CN)) {
							searchFalg = true;
						}

					}

					if (ax509 != null && searchFalg == true) {

						List<String> tableValues = new ArrayList();

						tableValues.add(CN);
						tableValues.add(ISSUER_CN);
						tableValues.add(Serialno);

						// Expiry is formatted as dd-MM-yyyy in the JVM's default time zone.
						tableValues.add((new SimpleDateFormat("dd-MM-yyyy"))
								.format(ax509.getNotAfter()));

						// certType is read from Store for each entry and picks among the ENC, DSC
						// and unfiltered branches below.
						String certType = Store.getcertType();

						boolean[] keyUsageArr = ax509.getKeyUsage();

						try {
							// checkValidity throws for expired or not yet valid certificates; the
							// catch blocks below log them and the entry gets no row, so only
							// currently valid certificates appear.
							ax509.checkValidity(new Date());
							// An issuer CN that matches the issuer pattern, or a certificate with
							// no key-usage extension, drops the entry whatever certType says; with
							// issuer null no issuer filter applies.
							if ((issuer != null && ISSUER_CN.matches(issuer))
									|| keyUsageArr == null) {
								continue;
							} else if (certType != null
									&& certType.equalsIgnoreCase("ENC")) {
								// Key-usage bits 2 and 3 are keyEncipherment and dataEncipherment,
								// and ENC accepts either; the null test above keeps these indexes
								// from being read when the extension is missing.
								if ((keyUsageArr[2] || keyUsageArr[3]) == true) {
									aliases.add(alias);
									tableModel.addRow(tableValues.toArray());
								}
							} else if (certType != null
									&& certType.equalsIgnoreCase("DSC")) {
								// Bits 0 and 1 are digitalSignature and nonRepudiation; DSC
								// accepts either.
								if ((keyUsageArr[0] || keyUsageArr[1]) == true) {
									aliases.add(alias);
									tableModel.addRow(tableValues.toArray());
								}
							} else {
								// Any other certType, or none, lists every valid entry that
								// carries key usage.
								aliases.add(alias);
								tableModel.addRow(tableValues.toArray());
							}

						} catch (CertificateExpiredException e) {
							System.out
									.println("Certificate Expired :: alias is "
											+ alias);

						} catch (CertificateNotYetValidException e) {
							System.out
									.println("Certificate is not yet valid :: alias is "
											+ alias);
						}

					}
				}
			}
		}

		// Fewer than six rows are topped up with all-null rows, so two matches give four blank
		// rows; aliases is not padded, so only rows below aliases.size() map to an alias.
		int rows = tableModel.getRowCount();
		if (rows < 6) {
			// pad the table with empty rows
			for (int i = rows; i < 6; i++) {
				tableModel.addRow(new String[tableModel.getColumnCount()]);
			}
		}

		TableEntriesBean tableEntriesBean = new TableEntriesBean();
		tableEntriesBean.setTableModel(tableModel);
		// Holds one alias per real row, in row order.
		tableEntriesBean.setAliases(aliases);
		return tableEntriesBean;
	}

	/**
	 * Works like the Store-driven variant, but the match details, validity check, issuer prefix,
	 * usage type and policy class are passed in, and it reads two stores. Rows from iks come
	 * first, then rows from macStore, and the serial map tags each listed alias with its store.
	 * _fixAliases is not called here.
	 */
	public static TableEntriesBean getTableEntries(String certificateDetails, KeyStore iks, KeyStore macStore, boolean checkValidity,
			String issuer, String type, String templateId) throws KeyStoreException, IOException {
		List<String> aliases = null;
		// searchFalg tells whether the current entry passes the match test: every entry when
		// certificateDetails carries no serial and CN, else only the entry that matches both. The
		// final value is returned as the status.
		boolean searchFalg = false;
		String alias = "";
		String matchedAlias = "";
		
		// Maps each listed alias to "hard" when it came from iks or "soft" when it came from
		// macStore; an alias listed from both stores keeps the later "soft" tag.
		HashMap<String, String> aliasTypeMapping = new HashMap();
		
		DefaultTableModel tableModel = new DefaultTableModel() {
			public final boolean isCellEditable(int row, int column) {
				// all cells false
				return false;
			}
		};

		List<String> colNames = new ArrayList();
		colNames.add("Common Name");
		colNames.add("Issuer Name");
		colNames.add("Serial No");
		colNames.add("Expiry Date");

		Iterator<String> itr = colNames.iterator();
		while (itr.hasNext()) {
			tableModel.addColumn(itr.next());
		}

		System.out.println("checking for keystore loaded value");
		// A null iks goes straight to macStore, and aliases stays null unless macStore creates it.
		if (iks != null) {
			Enumeration<String> eAliases = iks.aliases();
			String policyId = null;
			if (eAliases != null) {
				aliases = new ArrayList();
				while (eAliases.hasMoreElements()) {
					alias = eAliases.nextElement();
					if (iks.isKeyEntry(alias)) {
						X509Certificate ax509 = (X509Certificate) iks.getCertificate(alias);

						X500Parser subjectParser = new X500Parser(ax509.getSubjectX500Principal());
						X500Parser issuerParser = new X500Parser(ax509.getIssuerX500Principal());

						String CN = subjectParser.getCN();
						String ISSUER_CN = issuerParser.getCN();
						long Serial = ax509.getSerialNumber().longValue();
						String Serialno = Long.toHexString(Serial);
						
						String tempserial="";
						String tempcn="";
						try
						{
							searchFalg = false;
							// certificateDetails must be non-null, and an empty string means no
							// match filter; a non-empty string is split on "~" into the serial
							// before it and the issuer CN after it.
							if(certificateDetails.length()!=0)
							{
								String tempcertifiacteDetailsArray[]=certificateDetails.split("~");
								tempserial=tempcertifiacteDetailsArray[0];
								tempcn=tempcertifiacteDetailsArray[1];
							}
	
							if (tempserial.isEmpty() || tempcn.isEmpty()) {
								searchFalg = true;
							} else {
								// A match also records the alias so the bean can report which
								// entry was asked for; matchedAlias keeps the last match across
								// both stores.
								if (tempserial.trim().equalsIgnoreCase(Serialno) && tempcn.trim().equalsIgnoreCase(ISSUER_CN)) {
									searchFalg = true;
									matchedAlias = alias;
								}
							}
							// continue inside the try still moves on to the next alias, so entries
							// that fail the match never reach the row building below.
							if (ax509 == null || !searchFalg) {
								continue;
							}

							} 
						   catch (Exception e) {
								e.printStackTrace();
						   }

							List<String> tableValues = new ArrayList();

							tableValues.add(CN);
							tableValues.add(ISSUER_CN);

							// The row shows the full serial in hex from BigInteger, while the
							// matching above used the low-64-bit form.
							tableValues.add(ax509.getSerialNumber().toString(16));
							
							System.out.println("SERIAL NO->"+ax509.getSerialNumber().toString());
							

							tableValues.add((new SimpleDateFormat("dd-MM-yyyy"))
									.format(ax509.getNotAfter()));

							policyId = "";
							// getExtensionValue returns the DER OCTET STRING that wraps the
							// extension, so the bytes are read twice: first to unwrap the octets,
							// then to read the SEQUENCE of PolicyInformation. Only its first
							// element is used.
							byte[] certificatePolicySequence = ax509.getExtensionValue(X509Extensions.CertificatePolicies.getId());
							
							if(certificatePolicySequence !=null)
							{
								//classify policytype
								try {
							ASN1InputStream oAsnInStream_1 = new ASN1InputStream(new ByteArrayInputStream(certificatePolicySequence));
							DEROctetString dosCertificatePolicySequence = (DEROctetString) oAsnInStream_1.readObject();

							oAsnInStream_1 = new ASN1InputStream(new ByteArrayInputStream(dosCertificatePolicySequence.getOctets()));
							ASN1Sequence oDs = (ASN1Sequence) oAsnInStream_1.readObject();

							 if(oDs.size()<=0)
							 {
								 System.out.println("NULL AGAIN");
							 }
						
							PolicyInformation oPi = new PolicyInformation((ASN1Sequence)oDs.getObjectAt(0));
							String id=oPi.getPolicyIdentifier().getId();
							
							System.out.println("id::"+id);
							// Only the last character of the OID is used. For example, "…2.1.3"
							// gives "3", but so does "…2.13". Any other final digit leaves
							// policyId empty, so the entry matches no class.
							String lastDigit =id.substring(id.length()-1, id.length());
							
							
							// Only one of these three tests can pass, so they need no else.
							if(lastDigit.equals("1"))
							{
								policyId="1";
							}
							if(lastDigit.equals("2"))
							{
								policyId="2";
							}
							if(lastDigit.equals("3"))
							{
								policyId="3";
							}
							} catch (IOException e) {
								// A parse failure leaves policyId empty; the issuer-name fallback
								// below runs only when the extension is absent, not when it fails
								// to parse.
								e.printStackTrace();
							}
								}
								
								
							else
							{
								// classify by the issuer name
								if(ISSUER_CN.contains("Class 3") || ISSUER_CN.contains("Class III") || tempcn.contains("Class 3") || tempcn.contains("Class III"))
								{
									// The tests run from Class 3 downward because "Class I" is a
									// substring of "Class II" and "Class III", and testing it
									// first would class those issuers as 1. The CN taken from
									// certificateDetails counts as well as the certificate's own
									// issuer CN.
									policyId="3";
								}
								else if(ISSUER_CN.contains("Class 2") || ISSUER_CN.contains("Class II") || tempcn.contains("Class 2") || tempcn.contains("Class II"))
								{
									policyId="2";   
								}
								else if(ISSUER_CN.contains("Class 1") || ISSUER_CN.contains("Class I") || tempcn.contains("Class 1") || tempcn.contains("Class I"))
								{
									policyId="1";
								}
								else
								{
									policyId="3";               //by default set as class3
								}
							}
							
							
							
							try {
								
								// Validity is checked only when checkValidity is true. Otherwise
								// expired certificates are listed.
								if(checkValidity)
								ax509.checkValidity(new Date());
								
								// Here issuer is a prefix, and entries whose issuer CN does not
								// start with it are skipped. This is the reverse sense of the
								// first getTableEntries, where a matching issuer excludes the
								// entry.
								if ((issuer != null && !ISSUER_CN.startsWith(issuer))) {
									continue;
								} else if (type != null
										&& type.equalsIgnoreCase("ENC")) {
									// Key usage is read inside each branch; a certificate without
									// the extension is left out for ENC and DSC but can still be
									// listed by the policy branch.
									boolean[] signatureType = ax509.getKeyUsage();
									if (signatureType != null) {
										if ((signatureType[2] || signatureType[3]) == true) {
											aliases.add(alias);
											tableModel.addRow(tableValues
													.toArray());
											aliasTypeMapping.put(alias, "hard");
										}
									}
								} else if (type != null
										&& type.equalsIgnoreCase("DSC")) {
									boolean[] signatureType = ax509.getKeyUsage();
									if (signatureType != null) {
										if ((signatureType[0] || signatureType[1]) == true) {
											aliases.add(alias);
											tableModel.addRow(tableValues
													.toArray());
											aliasTypeMapping.put(alias, "hard");
										}
									}
								} else {
									//matching the policy id
									if(!templateId.equals("0"))
									{
										// templateId is a regular expression over the class digit,
										// so "3" lists class 3 only and "[23]" lists classes 2 and
										// 3; the value "0" turns the filter off.
										if(policyId.matches(templateId))
										{
											aliases.add(alias);
											tableModel.addRow(tableValues
													.toArray());
											aliasTypeMapping.put(alias, "hard");
										}
									}
									
									else
									{
									aliases.add(alias);
									tableModel.addRow(tableValues.toArray());
									aliasTypeMapping.put(alias, "hard");
									}
								}

							} catch (CertificateExpiredException e) {
								// An expired or not yet valid certificate is logged and gets no
								// row; with checkValidity false these catches are never reached.
								System.out.println("Certificate Expired :: alias is " + alias);

							} catch (CertificateNotYetValidException e) {
								System.out.println("Certificate is not yet valid :: alias is " + alias);
							}
					}
				}
			}

		}

		System.out.println("checking for macstore loaded value");
		if (macStore != null) {
			Enumeration<String> eAliases = macStore.aliases();
			String policyId = null;
			if (eAliases != null) {
				// Reuses the list from iks when it exists, so both stores feed one alias list in
				// row order.
				if (aliases == null) {
					aliases = new ArrayList();
				}
				while (eAliases.hasMoreElements()) {
					alias = eAliases.nextElement();
					
					if (macStore.isKeyEntry(alias)) {
						X509Certificate ax509 = (X509Certificate) macStore.getCertificate(alias);

						X500Parser subjectParser = new X500Parser(ax509.getSubjectX500Principal());
						X500Parser issuerParser = new X500Parser(ax509.getIssuerX500Principal());

						String CN = subjectParser.getCN();
						String ISSUER_CN = issuerParser.getCN();
						long Serial = ax509.getSerialNumber().longValue();
						String Serialno = Long.toHexString(Serial);
						
						String tempserial="";
						String tempcn="";
						try
						{
						
							// searchFalg is reset for each entry, so the returned value reflects
							// only the last key entry examined. For example, a match on the first
							// iks entry followed by a non-matching macStore entry returns false
							// while aliasName still names the match.
							searchFalg = false;
							if(certificateDetails.length()!=0)
							{
								String tempcertifiacteDetailsArray[]=certificateDetails.split("~");
								tempserial=tempcertifiacteDetailsArray[0];
								tempcn=tempcertifiacteDetailsArray[1];
							}
	
							if (tempserial.isEmpty() || tempcn.isEmpty()) {
								searchFalg = true;
							} else {
								if (tempserial.trim().equalsIgnoreCase(Serialno) && tempcn.trim().equalsIgnoreCase(ISSUER_CN)) {
									searchFalg = true;
									matchedAlias = alias;
								}
							}
							if (ax509 == null || !searchFalg) {
								continue;
							}
							} catch (Exception e) {
								e.printStackTrace();
							}

							List<String> tableValues = new ArrayList();

							tableValues.add(CN);
							tableValues.add(ISSUER_CN);

							tableValues.add(ax509.getSerialNumber().toString(16));
							
							System.out.println("SERIAL NO->"+ax509.getSerialNumber().toString());
							

							tableValues.add((new SimpleDateFormat("dd-MM-yyyy"))
									.format(ax509.getNotAfter()));

							// Reset for each entry so a class found for an earlier certificate
							// never carries over.
							policyId = "";
							byte[] certificatePolicySequence = ax509.getExtensionValue(X509Extensions.CertificatePolicies.getId());
							
							if(certificatePolicySequence !=null)
							{
								//classify policytype
								try {
							ASN1InputStream oAsnInStream_1 = new ASN1InputStream(new ByteArrayInputStream(certificatePolicySequence));
							DEROctetString dosCertificatePolicySequence = (DEROctetString) oAsnInStream_1.readObject();

							oAsnInStream_1 = new ASN1InputStream(new ByteArrayInputStream(dosCertificatePolicySequence.getOctets()));
							ASN1Sequence oDs = (ASN1Sequence) oAsnInStream_1.readObject();

							 if(oDs.size()<=0)
							 {
								 System.out.println("NULL AGAIN");
							 }
						
							PolicyInformation oPi = new PolicyInformation((ASN1Sequence)oDs.getObjectAt(0));
							String id=oPi.getPolicyIdentifier().getId();
							
							System.out.println("id::"+id);
							String lastDigit =id.substring(id.length()-1, id.length());
							
							
							if(lastDigit.equals("1"))
							{
								policyId="1";
							}
							if(lastDigit.equals("2"))
							{
								policyId="2";
							}
							if(lastDigit.equals("3"))
							{
								policyId="3";
							}
							} catch (IOException e) {
								e.printStackTrace();
							}
								}
								
								
							else
							{
								// classify by the issuer name
								if(ISSUER_CN.contains("Class 3") || ISSUER_CN.contains("Class III") || tempcn.contains("Class 3") || tempcn.contains("Class III"))
								{
									policyId="3";
								}
								else if(ISSUER_CN.contains("Class 2") || ISSUER_CN.contains("Class II") || tempcn.contains("Class 2") || tempcn.contains("Class II"))
								{
									policyId="2";   
								}
								else if(ISSUER_CN.contains("Class 1") || ISSUER_CN.contains("Class I") || tempcn.contains("Class 1") || tempcn.contains("Class I"))
								{
									policyId="1";
								}
								else
								{
									policyId="3";               //by default set as class3
								}
							}

							try {
								if(checkValidity)
								{
								ax509.checkValidity(new Date());
								}

								if (issuer != null && !ISSUER_CN.startsWith(issuer)) {
									continue;
								} else if (type != null
										&& type.equalsIgnoreCase("ENC")) {
									boolean[] signatureType = ax509.getKeyUsage();
									if (signatureType != null) {
										if ((signatureType[2] || signatureType[3]) == true) {
											aliases.add(alias);
											tableModel.addRow(tableValues
													.toArray());
											// macStore entries are tagged "soft" to tell them
											// apart from iks entries in the serial map.
											aliasTypeMapping.put(alias, "soft");
										}
									}
								} else if (type != null
										&& type.equalsIgnoreCase("DSC")) {
									boolean[] signatureType = ax509.getKeyUsage();
									if (signatureType != null) {
										if ((signatureType[0] || signatureType[1]) == true) {
											aliases.add(alias);
											tableModel.addRow(tableValues
													.toArray());
											aliasTypeMapping.put(alias, "soft");
										}
									}
								} else {
									if(!templateId.equals("0"))
									{
										if(policyId.matches(templateId))
										{
									aliases.add(alias);
									tableModel.addRow(tableValues.toArray());
									aliasTypeMapping.put(alias, "soft");
										}
									}
									else
									{
									aliases.add(alias);
									tableModel.addRow(tableValues.toArray());
									aliasTypeMapping.put(alias, "soft");
									}
								}

							} 
							catch (CertificateExpiredException e) {
								System.out.println("Certificate Expired :: alias is " + alias);

							}
							catch (CertificateNotYetValidException e) {
								System.out.println("Certificate is not yet valid :: alias is " + alias);
							}
					} 
				}

			} 
		}

		TableEntriesBean tableEntriesBean = new TableEntriesBean();
		
		// Padding comes after both stores are read, so the six-row minimum counts rows from both.
		int rows = tableModel.getRowCount();
		if (rows < 6) {
			// pad the table with empty rows
			for (int i = rows; i < 6; i++) { 
				tableModel.addRow(new String[tableModel.getColumnCount()]);
			}
		}
		
		
		tableEntriesBean.setTableModel(tableModel);
		tableEntriesBean.setAliases(aliases);
		// Empty when certificateDetails gave no serial and CN, or when no entry matched them.
		tableEntriesBean.setAliasName(matchedAlias);
		tableEntriesBean.setStatus(searchFalg);
		tableEntriesBean.setSerialMap(aliasTypeMapping);
		return tableEntriesBean;
	}
	
	/**
	 * Applies the same filters as the two-store getTableEntries, but the first source is a PKCS#11
	 * token read through ReadPKCS11WithoutPIN instead of a KeyStore. Token certificates have no
	 * alias, so their hex serial stands in for one in aliases and in the serial map, tagged
	 * "hard". macStore is then read as before and its entries are tagged "soft".
	 */
	public static TableEntriesBean getTokenTableEntries(String certificateDetails, KeyStore iks, KeyStore macStore, boolean checkValidity,
			String issuer, String type, String templateId) throws KeyStoreException {
		 
		List<String> aliases = null;
		boolean searchFalg = false;
		String alias = "";
		String matchedAlias = "";
		
		HashMap<String, String> aliasTypeMapping = new HashMap();
		
		DefaultTableModel tableModel = new DefaultTableModel() {
			public final boolean isCellEditable(int row, int column) {
				// all cells false
				return false;
			}
		};

		List<String> colNames = new ArrayList();
		colNames.add("Common Name");
		colNames.add("Issuer Name");
		colNames.add("Serial No");
		colNames.add("Expiry Date");

		Iterator<String> itr = colNames.iterator();
		while (itr.hasNext()) {
			tableModel.addColumn(itr.next());
		}

		
		
		//this part for loading the PKCS11
		System.out.println("--- loading PKCS11Load ---");
		ReadPKCS11WithoutPIN oReadFromToken = new ReadPKCS11WithoutPIN();
		// Native module paths are tried in this order; the loop below stops at the first one whose
		// token yields any certificate.
		ArrayList<String> pkcs11ConfigFile = new ArrayList<String>();
		pkcs11ConfigFile.add("/usr/local/lib/libeTPKCS11.dylib");
		pkcs11ConfigFile.add("/usr/local/lib/libcastle.1.0.0.dylib");
		pkcs11ConfigFile.add("/usr/local/lib/wdProxKeyUsbKeyTool/libwdpkcs_Proxkey.dylib");
		pkcs11ConfigFile.add("/usr/local/lib/wdTrustkeyUsbKeyTool/TRUSTKEYP11_ND_v34.dylib");
		ArrayList<X509Certificate> certList=null;
		// use the first library that yields certificates
		for(int i=0;i<pkcs11ConfigFile.size();i++)
		{
			 // certList is overwritten on each attempt, so the bean receives the list from the
			 // library that succeeded or, if none did, from the last library tried.
			 certList = oReadFromToken.loadToken(pkcs11ConfigFile.get(i));
		
			 System.out.println("checking for keystore loaded value");
				if (certList.size()>0) 
				{
					Iterator <X509Certificate> certIterator= certList.iterator();
					String policyId = null;
					if (certIterator != null) {
						// aliases is created only when a library yields certificates; otherwise it
						// stays null for the macStore section to create.
						aliases = new ArrayList();
						while (certIterator.hasNext()) {
							// Every certificate the token returned is considered, with no
							// private-key test as in the store loops.
							X509Certificate ax509 = certIterator.next() ;
							 X500Parser subjectParser = new X500Parser(ax509.getSubjectX500Principal());
							 X500Parser issuerParser = new X500Parser(ax509.getIssuerX500Principal());

							String CN = subjectParser.getCN();
							String ISSUER_CN = issuerParser.getCN();
							long Serial = ax509.getSerialNumber().longValue();
							String Serialno = Long.toHexString(Serial);
							String tempserial="";
							String tempcn="";
							
							try
							{
							
								searchFalg = false;
								if(certificateDetails.length()!=0)
								{
									String tempcertifiacteDetailsArray[]=certificateDetails.split("~");
									tempserial=tempcertifiacteDetailsArray[0];
									tempcn=tempcertifiacteDetailsArray[1];
								}
		
								if (tempserial.isEmpty() || tempcn.isEmpty()) {
									searchFalg = true;
								} else {
									if (tempserial.trim().equalsIgnoreCase(Serialno) && tempcn.trim().equalsIgnoreCase(ISSUER_CN)) {
										// Unlike the store loops, a token match does not set
										// matchedAlias, so aliasName can only name a macStore
										// match.
										searchFalg = true;
									}
								}
								if (ax509 == null || !searchFalg) {
									continue;
								}
								} catch (Exception e) {
									System.out.println(e.getLocalizedMessage());
								}
	
								List<String> tableValues = new ArrayList();
	
								tableValues.add(CN);
								tableValues.add(ISSUER_CN);
								// The hex serial is both the shown serial and the key placed in
								// aliases and the serial map for this certificate.
								String SerialVal = ax509.getSerialNumber().toString(16);
								tableValues.add(SerialVal);
								
								System.out.println("SERIAL NO->"+SerialVal);
								tableValues.add((new SimpleDateFormat("dd-MM-yyyy")).format(ax509.getNotAfter()));

								policyId = "";
								byte[] certificatePolicySequence = ax509.getExtensionValue(X509Extensions.CertificatePolicies.getId());
								if(certificatePolicySequence !=null)
								{
									//classify policytype
									try {
								ASN1InputStream oAsnInStream_1 = new ASN1InputStream(new ByteArrayInputStream(certificatePolicySequence));
								DEROctetString dosCertificatePolicySequence = (DEROctetString) oAsnInStream_1.readObject();
	
								oAsnInStream_1 = new ASN1InputStream(new ByteArrayInputStream(dosCertificatePolicySequence.getOctets()));
								ASN1Sequence oDs = (ASN1Sequence) oAsnInStream_1.readObject();
	
								 if(oDs.size()<=0)
								 {
									 System.out.println("NULL AGAIN");
								 }
							
								PolicyInformation oPi = new PolicyInformation((ASN1Sequence)oDs.getObjectAt(0));
								String id=oPi.getPolicyIdentifier().getId();
								
								System.out.println("id::"+id);
								String lastDigit =id.substring(id.length()-1, id.length());
								
								
								if(lastDigit.equals("1"))
								{
									policyId="1";
								}
								if(lastDigit.equals("2"))
								{
									policyId="2";
								}
								if(lastDigit.equals("3"))
								{
									policyId="3";
								}
								} catch (IOException e) {
									e.printStackTrace();
								}
									}
									
									
								else
								{
									// classify by the issuer name
									if(ISSUER_CN.contains("Class 3") || ISSUER_CN.contains("Class III") || tempcn.contains("Class 3") || tempcn.contains("Class III"))
									{
										policyId="3";
									}
									else if(ISSUER_CN.contains("Class 2") || ISSUER_CN.contains("Class II") || tempcn.contains("Class 2") || tempcn.contains("Class II"))
									{
										policyId="2";   
									}
									else if(ISSUER_CN.contains("Class 1") || ISSUER_CN.contains("Class I") || tempcn.contains("Class 1") || tempcn.contains("Class I"))
									{
										policyId="1";
									}
									else
									{
										policyId="3";               //by default set as class3
									}
								}
								
								
								
								try {
									
									if(checkValidity)
									ax509.checkValidity(new Date());
									
									// Same issuer-prefix test as the store loops; token
									// certificates that fail it are skipped without logging.
									if ((issuer != null && !ISSUER_CN.startsWith(issuer))) {
										continue;
									} else if (type != null
											&& type.equalsIgnoreCase("ENC")) {
										boolean[] signatureType = ax509.getKeyUsage();
										if (signatureType != null) {
											if ((signatureType[2] || signatureType[3]) == true) {
												aliases.add(SerialVal);
												tableModel.addRow(tableValues
														.toArray());
												aliasTypeMapping.put(SerialVal, "hard");
											}
										}
									} else if (type != null
											&& type.equalsIgnoreCase("DSC")) {
										boolean[] signatureType = ax509.getKeyUsage();
										if (signatureType != null) {
											if ((signatureType[0] || signatureType[1]) == true) {
												aliases.add(SerialVal);
												tableModel.addRow(tableValues
														.toArray());
												aliasTypeMapping.put(SerialVal, "hard");
											}
										}
									} else {
										//matching the policy id
										if(!templateId.equals("0"))
										{
											if(policyId.matches(templateId))
											{
												aliases.add(SerialVal);
												tableModel.addRow(tableValues
														.toArray());
												aliasTypeMapping.put(SerialVal, "hard");
											}
										}
										
										else
										{
										aliases.add(SerialVal);
										tableModel.addRow(tableValues.toArray());
										aliasTypeMapping.put(SerialVal, "hard");
										}
									}
	
								} catch (CertificateExpiredException e) {
									System.out.println("Certificate Expired :: alias is " + SerialVal);
	
								} catch (CertificateNotYetValidException e) {
									System.out.println("Certificate is not yet valid :: alias is " + SerialVal);
								}
						}
					}

					// The break sits inside the size check, so libraries after the first non-empty
					// one are never loaded.
					break;

				}


		}
	
		System.out.println("checking for macstore loaded value");
		// The macStore section matches the two-store getTableEntries: key entries only, tagged
		// "soft", and matches recorded in matchedAlias.
		if (macStore != null) {
			Enumeration<String> eAliases = macStore.aliases();
			String policyId = null;
			if (eAliases != null) {
				if (aliases == null) {
					aliases = new ArrayList();
				}
				while (eAliases.hasMoreElements()) {
					alias = eAliases.nextElement();
					
					if (macStore.isKeyEntry(alias)) {
						X509Certificate ax509 = (X509Certificate) macStore.getCertificate(alias);

						X500Parser subjectParser = new X500Parser(ax509.getSubjectX500Principal());
						X500Parser issuerParser = new X500Parser(ax509.getIssuerX500Principal());

						String CN = subjectParser.getCN();
						String ISSUER_CN = issuerParser.getCN();
						long Serial = ax509.getSerialNumber().longValue();
						String Serialno = Long.toHexString(Serial);
						
						String tempserial="";
						String tempcn="";
						try
						{
						
							searchFalg = false;
							if(certificateDetails.length()!=0)
							{
								String tempcertifiacteDetailsArray[]=certificateDetails.split("~");
								tempserial=tempcertifiacteDetailsArray[0];
								tempcn=tempcertifiacteDetailsArray[1];
							}
	
							if (tempserial.isEmpty() || tempcn.isEmpty()) {
								searchFalg = true;
							} else {
								if (tempserial.trim().equalsIgnoreCase(Serialno) && tempcn.trim().equalsIgnoreCase(ISSUER_CN)) {
									searchFalg = true;
									matchedAlias = alias;
								}
							}
							if (ax509 == null || !searchFalg) {
								continue;
							}
							} catch (Exception e) {
								System.out.println(e.getLocalizedMessage());
							}

							List<String> tableValues = new ArrayList();

							tableValues.add(CN);
							tableValues.add(ISSUER_CN);

							tableValues.add(ax509.getSerialNumber().toString(16));
							
							System.out.println("SERIAL NO->"+ax509.getSerialNumber().toString());
							

							tableValues.add((new SimpleDateFormat("dd-MM-yyyy"))
									.format(ax509.getNotAfter()));

							policyId = "";
							byte[] certificatePolicySequence = ax509.getExtensionValue(X509Extensions.CertificatePolicies.getId());
							
							if(certificatePolicySequence !=null)
							{
								//classify policytype
								try {
							ASN1InputStream oAsnInStream_1 = new ASN1InputStream(new ByteArrayInputStream(certificatePolicySequence));
							DEROctetString dosCertificatePolicySequence = (DEROctetString) oAsnInStream_1.readObject();

							oAsnInStream_1 = new ASN1InputStream(new ByteArrayInputStream(dosCertificatePolicySequence.getOctets()));
							ASN1Sequence oDs = (ASN1Sequence) oAsnInStream_1.readObject();

							 if(oDs.size()<=0)
							 {
								 System.out.println("NULL AGAIN");
							 }
						
							PolicyInformation oPi = new PolicyInformation((ASN1Sequence)oDs.getObjectAt(0));
							String id=oPi.getPolicyIdentifier().getId();
							
							System.out.println("id::"+id);
							String lastDigit =id.substring(id.length()-1, id.length());
							
							
							if(lastDigit.equals("1"))
							{
								policyId="1";
							}
							if(lastDigit.equals("2"))
							{
								policyId="2";
							}
							if(lastDigit.equals("3"))
							{
								policyId="3";
							}
							} catch (IOException e) {
								e.printStackTrace();
							}
								}
								
								
							else
							{
								// classify by the issuer name
								if(ISSUER_CN.contains("Class 3") || ISSUER_CN.contains("Class III") || tempcn.contains("Class 3") || tempcn.contains("Class III"))
								{
									policyId="3";
								}
								else if(ISSUER_CN.contains("Class 2") || ISSUER_CN.contains("Class II") || tempcn.contains("Class 2") || tempcn.contains("Class II"))
								{
									policyId="2";   
								}
								else if(ISSUER_CN.contains("Class 1") || ISSUER_CN.contains("Class I") || tempcn.contains("Class 1") || tempcn.contains("Class I"))
								{
									policyId="1";
								}
								else
								{
									policyId="3";               //by default set as class3
								}
							}

							try {
								if(checkValidity)
								{
								ax509.checkValidity(new Date());
								}

								if (issuer != null && !ISSUER_CN.startsWith(issuer)) {
									continue;
								} else if (type != null
										&& type.equalsIgnoreCase("ENC")) {
									boolean[] signatureType = ax509.getKeyUsage();
									if (signatureType != null) {
										if ((signatureType[2] || signatureType[3]) == true) {
											aliases.add(alias);
											tableModel.addRow(tableValues
													.toArray());
											aliasTypeMapping.put(alias, "soft");
										}
									}
								} else if (type != null
										&& type.equalsIgnoreCase("DSC")) {
									boolean[] signatureType = ax509.getKeyUsage();
									if (signatureType != null) {
										if ((signatureType[0] || signatureType[1]) == true) {
											aliases.add(alias);
											tableModel.addRow(tableValues
													.toArray());
											aliasTypeMapping.put(alias, "soft");
										}
									}
								} else {
									if(!templateId.equals("0"))
									{
										if(policyId.matches(templateId))
										{
									aliases.add(alias);
									tableModel.addRow(tableValues.toArray());
									aliasTypeMapping.put(alias, "soft");
										}
									}
									else
									{
									aliases.add(alias);
									tableModel.addRow(tableValues.toArray());
									aliasTypeMapping.put(alias, "soft");
									}
								}

							} 
							catch (CertificateExpiredException e) {
								System.out.println("Certificate Expired :: alias is " + alias);

							}
							catch (CertificateNotYetValidException e) {
								System.out.println("Certificate is not yet valid :: alias is " + alias);
							}
					} 
				}

			} 
		}

		TableEntriesBean tableEntriesBean = new TableEntriesBean();
		// Pads to six rows after token and macStore rows are both in, as in the other variants.
		int rows = tableModel.getRowCount();
		if (rows < 6) {
			// pad the table with empty rows
			for (int i = rows; i < 6; i++) { 
				tableModel.addRow(new String[tableModel.getColumnCount()]);
			}
		}
		tableEntriesBean.setTableModel(tableModel);
		tableEntriesBean.setAliases(aliases);
		tableEntriesBean.setAliasName(matchedAlias);
		tableEntriesBean.setStatus(searchFalg);
		tableEntriesBean.setSerialMap(aliasTypeMapping);
		// Passes on the certificate list from the last library tried, empty when no library
		// yielded any, because token rows have no KeyStore alias.
		tableEntriesBean.setCertList(certList);
		return tableEntriesBean;
	}
	
	// makes MSCAPI aliases unique by appending the certificate hash code
	public static void _fixAliases(KeyStore keyStore) {
		// Reads the private keyStoreSpi field of KeyStore by reflection; only the Windows "MY"
		// store implementation is changed, and other stores are left untouched.
		try {
			Field field = keyStore.getClass().getDeclaredField("keyStoreSpi");
			field.setAccessible(true);
			KeyStoreSpi keyStoreSpi = (KeyStoreSpi) field.get(keyStore);

			if ("sun.security.mscapi.KeyStore$MY".equals(keyStoreSpi.getClass().getName())) {
				// The entries collection is declared on the enclosing store class, which MY
				// extends, so the field is looked up there but read from keyStoreSpi.
				Class<?> keyStoreClass = keyStoreSpi.getClass().getEnclosingClass();
				field = keyStoreClass.getDeclaredField("entries");
				field.setAccessible(true);
				Collection<?> entries = (Collection<?>) field.get(keyStoreSpi);

				for (Object entry : entries) {
					field = entry.getClass().getDeclaredField("certChain");
					field.setAccessible(true);
					X509Certificate[] certs = (X509Certificate[]) field.get(entry);
					// The suffix is the first certificate's hashCode, which is derived from its
					// encoded form, so two entries with the same name but different certificates
					// get different aliases.
					String hash = Integer.toString(certs[0].hashCode());

					field = entry.getClass().getDeclaredField("alias");
					field.setAccessible(true);
					String alias = (String) field.get(entry);

					// Repeated calls are harmless because an alias already equal to the hash, or
					// ending in " - hash", is left alone; for example "Signing Key" with hash
					// 12345 becomes "Signing Key - 12345" only once.
					if (!alias.equals(hash) && !alias.endsWith(" - " + hash)) {
						alias = alias + " - " + hash;
						field.set(entry, alias);
					}
				}
			}
			return;
		} catch (Exception oEx) {
			// Any reflection failure, such as a missing field or refused access, is printed and
			// the store's aliases stay as they were.
			System.err.println(oEx);
			oEx.printStackTrace();
			return;
		}
	}
}
