/*
 * Immutable serializable description of one interest: a field name, an id, a time-applicability
 * flag and a unit string, all set once by the constructor.
 */
package com.dalsafen.social_fever.model;

import java.io.Serializable;

/**
 * Serializable and unchangeable after construction. The constructor's double argument avgTime is stored
 * as the average time.
 */
public class InterestFieldTimeCalc  implements Serializable {
	private final String feildName;
	private final int ID;
	private final double AvgTime;
	private final boolean IstimeApplicable;
	private final String unitOfCalc;
	
	public InterestFieldTimeCalc(String feildName, int iD, double avgTime,boolean istimeApplicable,
			String unitOfCalc) {
		
		this.feildName = feildName;
		ID = iD;
		AvgTime = avgTime;
		IstimeApplicable = istimeApplicable;
		this.unitOfCalc = unitOfCalc;
	}



	public int getID() {
		return ID;
	}

	

	public double getAvgTime() {
		return AvgTime;
	}

	public String getFeildName() {
		return feildName;
	}

	/**
	 * Returns the flag given as istimeApplicable at construction.
	 */
	public boolean IstimeApplicable() {
		return IstimeApplicable;
	}



	public String getUnitOfCalc() {
		return unitOfCalc;
	}

	



}
