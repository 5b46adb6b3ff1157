/*
 * Stand-in for the school's SOAP 1.1 web service (namespace http://student.com/, path
 * /MDMSERVER/StudentDetails), which can't be had here. It answers the five operations the app calls
 * from a data file of schools (code,password,school name,district id,reach id a line) and keeps the
 * uploaded photos in a folder, one sub-folder a school.
 * Start: java stubs/webservice/StudentDetailsServer.java [port] [schools file] [photo folder]
 */
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StudentDetailsServer implements HttpHandler {

	static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	/** Each upload operation and the name of its photo parameter. */
	static final String[][] UPLOADS = { { "getDonorPlankImage", "donorPlank1" }, { "getDcrEquipmentImage", "dcrEquipment" },
			{ "getDonorEquipment2Image", "donorEquipment2" }, { "getDonorEquipment3Image", "donorEquipment3" } };
	final Map<String, String[]> schools = new HashMap<String, String[]>();
	final File photoFolder;

	StudentDetailsServer(File schoolsFile, File photoFolder) throws IOException {
		for (String line : Files.readAllLines(schoolsFile.toPath(), StandardCharsets.UTF_8)) {
			String[] school = line.split(",");
			if (!line.startsWith("#") && school.length == 5)
				schools.put(school[0].trim(), school);
		}
		this.photoFolder = photoFolder;
	}

	/** Serves the web service on 127.0.0.1 at the port (0: any free one). */
	public static HttpServer start(int port, File schoolsFile, File photoFolder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/MDMSERVER/StudentDetails", new StudentDetailsServer(schoolsFile, photoFolder));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8085,
				new File(args.length > 1 ? args[1] : "stubs/webservice/schools.csv"), new File(args.length > 2 ? args[2] : "target/photos"));
		System.out.println("Serving http://127.0.0.1:" + server.getAddress().getPort() + "/MDMSERVER/StudentDetails");
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String body;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element envelope = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
			Element operation = firstElement(envelope.getElementsByTagNameNS(ENV, "Body").item(0));
			String name = operation.getLocalName();
			body = "<n:" + name + "Response xmlns:n=\"http://student.com/\"><return>" + escape(call(name, operation)) + "</return></n:" + name + "Response>";
		} catch (Exception e) {
			status = 500;
			body = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(String.valueOf(e.getMessage())) + "</faultstring></soap:Fault>";
		}
		byte[] answer = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>" + body
				+ "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml;charset=utf-8");
		exchange.sendResponseHeaders(status, answer.length);
		exchange.getResponseBody().write(answer);
		exchange.close();
	}

	String call(String operation, Element request) throws IOException {
		if (operation.equals("getSCHOOLStudentDetails")) {
			String[] school = schools.get(parameter(request, "userName"));
			StringBuilder xml = new StringBuilder("<SchoolDetails>");
			if (school != null && school[1].trim().equals(parameter(request, "passWord")))
				xml.append("<School><SCHOOL_NAME>").append(escape(school[2].trim())).append("</SCHOOL_NAME><DISTRICT_ID>")
						.append(escape(school[3].trim())).append("</DISTRICT_ID><REACH_ID>").append(escape(school[4].trim()))
						.append("</REACH_ID></School>");
			return xml.append("</SchoolDetails>").toString();
		}
		for (String[] upload : UPLOADS)
			if (upload[0].equals(operation))
				return store(parameter(request, "schoolCode"), upload[1], parameter(request, upload[1]));
		throw new IllegalArgumentException("Unknown operation " + operation);
	}

	/** Keeps the school's photo: SUCCESS when stored, EXIST when it is there already, INVALID otherwise. */
	String store(String schoolCode, String photoName, String base64) throws IOException {
		byte[] photo;
		try {
			photo = Base64.getDecoder().decode(base64.replaceAll("\\s", ""));
		} catch (IllegalArgumentException e) {
			return "INVALID";
		}
		if (!schools.containsKey(schoolCode) || photo.length == 0)
			return "INVALID";
		File file = new File(new File(photoFolder, schoolCode), photoName + ".jpg");
		if (file.exists())
			return "EXIST";
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), photo);
		return "SUCCESS";
	}

	static String parameter(Element request, String name) {
		NodeList nodes = request.getElementsByTagNameNS("*", name);
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
	}

	static Element firstElement(Node parent) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
			if (node instanceof Element)
				return (Element) node;
		throw new IllegalArgumentException("Empty SOAP Body");
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
