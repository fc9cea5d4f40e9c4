package lib.tools.extra.pdf.seal;

import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * 电子印章
 * 
 *
 */
public interface ElectronicStamp {

	/**
	 * 绘制印章
	 * 
	 * @param stampInfo - 印章信息
	 * @return 印章图像
	 * @throws IOException 图像处理异常
	 */
	public BufferedImage draw(StampInfo stampInfo) throws IOException;
	
}
