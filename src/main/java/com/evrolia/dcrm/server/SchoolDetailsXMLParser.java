package com.evrolia.dcrm.server;

import android.content.ContentValues;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the school details document: one ContentValues a School record, each child element a column.
 * list stays null when the document holds no record.
 */
public class SchoolDetailsXMLParser extends DefaultHandler {

	public List<ContentValues> list;
	ContentValues school;
	StringBuilder text = new StringBuilder();

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if (qName.equalsIgnoreCase("School")) {
			school = new ContentValues();
		}
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (school == null) {
			return;
		}
		if (qName.equalsIgnoreCase("School")) {
			if (list == null) {
				list = new ArrayList<ContentValues>();
			}
			list.add(school);
			school = null;
		} else {
			school.put(qName, text.toString().trim());
		}
	}
}
