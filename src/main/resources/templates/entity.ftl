<#-- The class is named as EntityCodeGenerator names its file: StrUtil.toCamelCase(className) -->
<#assign entityName><#list className?split("_") as part>${part?cap_first}</#list></#assign>
package ${packageName}.bean;

/**
 * ${comments!}
 *
 * @author ${user}
 * @date ${currentDateTime}
 */
public class ${entityName} {
<#list classAttributeList as attr>

	/** ${attr.describ} */
	private ${attr.datatype} ${attr.classAttribute};
</#list>
<#list classAttributeList as attr>

	public ${attr.datatype} get${attr.classAttribute?cap_first}() {
		return ${attr.classAttribute};
	}

	public void set${attr.classAttribute?cap_first}(${attr.datatype} ${attr.classAttribute}) {
		this.${attr.classAttribute} = ${attr.classAttribute};
	}
</#list>
}
