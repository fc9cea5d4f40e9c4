package lib.tools.extra.pdf.seal;

/**
 * 印章信息，由 ElectronicStamp 的实现者使用；本库不读取其成员
 */
public class StampInfo {
}
