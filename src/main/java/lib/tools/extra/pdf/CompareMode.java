package lib.tools.extra.pdf;

/**
 * Pdf比较的模式：TEXT_MODE，VISUAL_MODE
 * 
 *
 */
public enum CompareMode
{
    /**
     * 文本模式
     */
    TEXT_MODE,
    /**
     * 视觉模式
     */
    VISUAL_MODE
}
