/*
 * Describes one result column: its column number, its display name and the analysis type whose
 * values it holds.
 */
package kd.epm.eb.analyse.face;

import kd.epm.eb.analyse.enums.AnalyseTypeEnum;

public interface IAnalyseColumn {

    int getAnalyseCol();

    String getAnalyseColName();

    void setAnalyseColName(String analyseColName);

    AnalyseTypeEnum getAnalyseType();
}
