<#assign entityName><#list className?split("_") as part>${part?cap_first}</#list></#assign>
<#-- The auto-increment column is left to the database -->
<#assign insertAttrs = classAttributeList?filter(attr -> tableHasAutoIncKey != "YES" || (attr.autoIncrment!)?upper_case != "YES")>
<#-- ResultSet getter of each Java type; other types are read with getObject(column, type) -->
<#assign getters = {"int": "getInt", "long": "getLong", "boolean": "getBoolean", "double": "getDouble", "String": "getString",
	"byte[]": "getBytes", "java.sql.Timestamp": "getTimestamp", "java.util.Date": "getDate", "java.sql.Time": "getTime"}>
package ${packageName}.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import ${packageName}.bean.${entityName};

/**
 * ${comments!}
 *
 * @author ${user}
 * @date ${currentDateTime}
 */
public class ${className}DaoImpl {
	private final Connection conn;

	public ${className}DaoImpl(Connection conn) {
		this.conn = conn;
	}

	public int insert(${entityName} bean) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement("INSERT INTO ${tableName} (<#list insertAttrs as attr>${attr.columnName}<#sep>, </#list>) VALUES (<#list insertAttrs as attr>?<#sep>, </#list>)")) {
<#list insertAttrs as attr>
			ps.setObject(${attr?counter}, bean.get${attr.classAttribute?cap_first}());
</#list>
			return ps.executeUpdate();
		}
	}
<#if PrimaryKey?has_content>
<#assign pk = classAttributeList?filter(attr -> attr.classAttribute == PrimaryKey)?first>

	public ${entityName} findBy${pk.classAttribute?cap_first}(${pk.datatype} ${pk.classAttribute}) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement("SELECT * FROM ${tableName} WHERE ${pk.columnName} = ?")) {
			ps.setObject(1, ${pk.classAttribute});
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					return null;
				}
				${entityName} bean = new ${entityName}();
<#list classAttributeList as attr>
				bean.set${attr.classAttribute?cap_first}(<#if getters[attr.datatype]??>rs.${getters[attr.datatype]}("${attr.columnName}")<#else>rs.getObject("${attr.columnName}", ${attr.datatype}.class)</#if>);
</#list>
				return bean;
			}
		}
	}
</#if>
}
