/*
 * Tests W3CXmlUtil on plain beans that have setters only: XML whose root holds child tags is read
 * into a bean or a string map, and beans or maps are written to XML and parsed back. The
 * assertions read the private fields directly. The cases cover whitespace around CDATA, number and
 * date conversion, a date that cannot be parsed, blank input, markup characters and non-ASCII
 * text.
 */
package lib.tools.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import lib.tools.date.DateUtil;
import lib.tools.date.format.FormatStyle;

import org.junit.jupiter.api.Test;

class W3CXmlUtilTest {

	/**
	 * Has no phone_number setter, so the reader must pass over that tag without failing.
	 */
	public static class Demo {
		private int id;
		private int age;
		private String name;

		public void setId(int id) {
			this.id = id;
		}

		public void setAge(int age) {
			this.age = age;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	/**
	 * Each field needs a different conversion: a long beyond int range, a double, two date forms,
	 * a date that does not exist, a BigDecimal and a char.
	 */
	public static class Typed {
		private long big;
		private double score;
		private Date day;
		private Date stamp;
		private Date bad;
		private BigDecimal amount;
		private char grade;

		public void setBig(long big) {
			this.big = big;
		}

		public void setScore(double score) {
			this.score = score;
		}

		public void setDay(Date day) {
			this.day = day;
		}

		public void setStamp(Date stamp) {
			this.stamp = stamp;
		}

		public void setBad(Date bad) {
			this.bad = bad;
		}

		public void setAmount(BigDecimal amount) {
			this.amount = amount;
		}

		public void setGrade(char grade) {
			this.grade = grade;
		}
	}

	@Test
	void readsTheDemoOfItsComment() throws Exception {
		String xml = """
				<xml>
				    <id> <![CDATA[ 1 ]]> </id>
				    <age> <![CDATA[ 25 ]]> </age>
				    <name> <![CDATA[ John ]]> </name>
				    <phone_number> <![CDATA[ 1234567 ]]> </phone_number>
				</xml>""";
		Demo demo = W3CXmlUtil.readObjectFormXml(xml, Demo.class);
		assertEquals(1, demo.id);
		assertEquals(25, demo.age);
		// The text is not trimmed. The space outside the CDATA and the space inside it on each
		// side give two spaces each side, while the numeric fields still parse despite the
		// padding.
		assertEquals("  John  ", demo.name);
		// xml2Map keeps every child tag, including one the bean has no setter for.
		assertEquals(Set.of("id", "age", "name", "phone_number"), W3CXmlUtil.xml2Map(xml).keySet());
	}

	@Test
	void readsLongsDecimalsAndDatesAndSkipsAnUnparseableDate() throws Exception {
		Typed typed = W3CXmlUtil.readObjectFormXml("<xml><big>4294967296</big><score> 2.5 </score>"
				+ "<day>2024-02-29</day><stamp>2024-02-29 13:14:15</stamp><bad>2024-02-30</bad><amount>12</amount><grade>A</grade></xml>",
				Typed.class);
		// 4294967296 is 2^32, past the int range, so it must come through as a long with nothing
		// cut off.
		assertEquals(4294967296L, typed.big);
		assertEquals(2.5, typed.score);
		// A value with no time part is expected to give midnight of that day.
		assertEquals("2024-02-29 00:00:00", DateUtil.DateToString(typed.day, FormatStyle.YYYY_MM_DD_HH_MM_SS_EN));
		assertEquals("2024-02-29 13:14:15", DateUtil.DateToString(typed.stamp, FormatStyle.YYYY_MM_DD_HH_MM_SS_EN));
		// 2024 is a leap year, so 02-29 parses, but 02-30 does not exist; only that field stays
		// null while the rest of the read succeeds.
		assertNull(typed.bad);
		assertEquals(new BigDecimal("12"), typed.amount);
		assertEquals('A', typed.grade);
	}

	@Test
	void blankInputIsRefused() {
		// Input of only whitespace counts as blank.
		assertThrows(IllegalArgumentException.class, () -> W3CXmlUtil.readObjectFormXml(" \n", Demo.class));
		assertThrows(IllegalArgumentException.class, () -> W3CXmlUtil.xml2Map(""));
	}

	@Test
	void mapsAndBeansGoToXmlAndBack() {
		// Tags given out of order still match, and the inner space in "x y" is kept.
		assertEquals(Map.of("a", "1", "b", "x y"), W3CXmlUtil.xml2Map("<xml><b>x y</b><a>1</a></xml>"));

		Demo demo = new Demo();
		// Only id and name are set; age keeps its default 0, which is still written out.
		demo.id = 7;
		// The angle brackets and ampersand only come back unchanged if object2Xml escapes them or
		// wraps them.
		demo.name = "<Ann & Bob>";
		assertEquals(Map.of("id", "7", "age", "0", "name", "<Ann & Bob>"),
				W3CXmlUtil.xml2Map(W3CXmlUtil.object2Xml(demo)));

		// Values that are not strings come back as their string form, and the non-ASCII text must
		// survive the round trip.
		Map<String, Object> map = Map.of("id", 7, "name", "中文");
		assertEquals(Map.of("id", "7", "name", "中文"), W3CXmlUtil.xml2Map(W3CXmlUtil.map2Xml(map)));
	}
}
