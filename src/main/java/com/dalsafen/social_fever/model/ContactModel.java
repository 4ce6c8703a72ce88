/*
 * Holds one phone contact: an id, a display name, a raw phone number, a modified number, a
 * selection flag and an optional photo. The id is fixed at construction; the other fields can be
 * changed through setters. Two contacts are equal when their modified numbers match, and the
 * shared comparator sorts contacts by name without regard to case.
 */
package com.dalsafen.social_fever.model;

import android.graphics.Bitmap;

import java.util.Comparator;

public class ContactModel {

	
	
	private final int id;
	
	private String contactName;
	
	private String phoneNumber;
	
	private String modifiedNumber;
	
	private boolean isSelected;
	
	private Bitmap contactPhoto;
	
	/**
	 * Sorts by name ignoring case by upper-casing both names, so "alice" and "Bob" compare as
	 * "ALICE" and "BOB" and alice sorts first. Every contact being sorted must have a non-null
	 * name, or toUpperCase throws.
	 */
	public static Comparator<ContactModel> contactComprator= new Comparator<ContactModel>() {
		
		@Override
		public int compare(ContactModel lhs, ContactModel rhs) {

			return lhs.getContactName().toUpperCase().compareTo(rhs.getContactName().toUpperCase());
		}
	};
	
	
	
	public ContactModel(int id, String contactName, String phoneNumber,
			String modifiedNumber) {
		super();
		this.id = id;
		this.contactName = contactName;
		this.phoneNumber = phoneNumber;
		this.modifiedNumber = modifiedNumber;
	}
	public String getContactName() {
		return contactName;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public String getModifiedNumber() {
		return modifiedNumber;
	}
	public void setModifiedNumber(String modifiedNumber) {
		this.modifiedNumber = modifiedNumber;
	}
	public int getId() {
		return id;
	}
	public boolean isSelected() {
		return isSelected;
	}
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
	
	public Bitmap getContactPhoto() {
		return contactPhoto;
	}
	
	
	
	
	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public void setContactPhoto(Bitmap contactPhoto) {
		this.contactPhoto = contactPhoto;
	}


	/**
	 * Equality looks only at the modified number, so two contacts with different names or ids but
	 * the same modified number count as equal in contains or remove. The argument's modified
	 * number must not be null.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof ContactModel) {

			return ((ContactModel) o).getModifiedNumber().equals(this.getModifiedNumber());
		} else {
			return false;
		}

	}

}
