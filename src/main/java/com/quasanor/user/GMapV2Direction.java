package com.quasanor.user;

import com.google.android.gms.maps.model.LatLng;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The driving route between two points, from the directions web service in its XML form
 * (DirectionsResponse/route/leg/step). The readers take the document that getDocument returned;
 * for a null document (the request failed) they give 0, "" or no points.
 */
public class GMapV2Direction {

//*************************************getDocument*******************************************************************************
	public Document getDocument(LatLng start, LatLng end) {
		String url = Constant.Maps_url + "directions/xml?origin=" + start.latitude + "," + start.longitude
				+ "&destination=" + end.latitude + "," + end.longitude
				+ "&sensor=false&units=metric&mode=driving";
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(new HttpGet(url));
			InputStream in = response.getEntity().getContent();
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

//*************************************fields of the route's leg*****************************************************************
	public int getDurationValue(Document doc) {
		String value = text(leg(doc), "duration", "value");
		return value.equals("") ? 0 : Integer.parseInt(value);
	}

	public String getDistanceText(Document doc) {
		return text(leg(doc), "distance", "text");
	}

	public String getStartAddress(Document doc) {
		return text(leg(doc), "start_address");
	}

	public String getCopyRights(Document doc) {
		return text(child(doc == null ? null : doc.getDocumentElement(), "route"), "copyrights");
	}

//*************************************getDirection: the points of every step, in order*****************************************
	public ArrayList<LatLng> getDirection(Document doc) {
		ArrayList<LatLng> points = new ArrayList<LatLng>();
		Element leg = leg(doc);
		if (leg == null) {
			return points;
		}
		for (Node n = leg.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeName().equals("step")) {
				points.addAll(decodePoly(text((Element) n, "polyline", "points")));
			}
		}
		return points;
	}

	// the encoded polyline format: for each point the change in latitude, then in longitude, in
	// 1e-5 degrees, as zigzag-coded 5-bit groups, each plus 63, with 0x20 set on all but the last
	private ArrayList<LatLng> decodePoly(String encoded) {
		ArrayList<LatLng> poly = new ArrayList<LatLng>();
		int index = 0, lat = 0, lng = 0;
		while (index < encoded.length()) {
			int[] delta = new int[2];
			for (int k = 0; k < 2; k++) {
				int b, shift = 0, result = 0;
				do {
					b = encoded.charAt(index++) - 63;
					result |= (b & 0x1f) << shift;
					shift += 5;
				} while (b >= 0x20);
				delta[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
			}
			lat += delta[0];
			lng += delta[1];
			poly.add(new LatLng(lat / 1E5, lng / 1E5));
		}
		return poly;
	}

//*************************************reading the document**********************************************************************
	private Element leg(Document doc) {
		return child(child(doc == null ? null : doc.getDocumentElement(), "route"), "leg");
	}

	// the first child element of that name, or null
	private Element child(Element parent, String name) {
		if (parent == null) {
			return null;
		}
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && n.getNodeName().equals(name)) {
				return (Element) n;
			}
		}
		return null;
	}

	// the text at the end of a path of child elements, or ""
	private String text(Element parent, String... path) {
		Element e = parent;
		for (String name : path) {
			e = child(e, name);
		}
		return e == null ? "" : e.getTextContent().trim();
	}
}
