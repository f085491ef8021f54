/*
 * ORMLite persister that stores a BookingStatus enum as its API constant string and rebuilds it on
 * read with BookingStatus.parse. One shared instance is created lazily and handed out by
 * getSingleton.
 */
package com.jalrono.mypnrlib.database.persister;

import com.jalrono.mypnrlib.model.flight.BookingStatus;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.EnumStringType;

import java.sql.SQLException;

public class BookingStatusPersiter extends EnumStringType
{
	private BookingStatusPersiter()
	{
		super(SqlType.STRING, new Class[] { Enum.class });
	}

	public static BookingStatusPersiter getSingleton()
	{
		if (singleton == null)
			singleton = new BookingStatusPersiter();

		return singleton;
	}

	@Override
	public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos) throws SQLException
	{
		// The column value is cast to String, and whatever parse returns becomes the field value.
		return BookingStatus.parse((String) sqlArg);
	}

	@Override
	public Object javaToSqlArg(FieldType fieldType, Object javaObject)
	{
		// A value that is not a BookingStatus throws ClassCastException here.
		return ((BookingStatus) javaObject).getApiConstant();
	}

	private static BookingStatusPersiter singleton;
}
