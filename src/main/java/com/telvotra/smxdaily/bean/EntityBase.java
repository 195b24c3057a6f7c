package com.telvotra.smxdaily.bean;

import org.xutils.db.annotation.Column;

/**
 * Base of the stored beans: the row id.
 */
public abstract class EntityBase
{
	/**
	 * isId makes this the table key. There is no setter, so only the database fills it.
	 */
	@Column(name = "id", isId = true)
	private int id;

	public int getId()
	{
		return id;
	}
}
