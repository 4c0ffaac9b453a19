-- Adjust bills and their details, as AdjustCalcExecute reads them; dimension columns hold member ids.
CREATE TABLE IF NOT EXISTS t_eb_adjustbill (
    fid BIGINT PRIMARY KEY,
    fmodel BIGINT NOT NULL,
    fbizmodelid BIGINT NOT NULL,
    fbillstatus VARCHAR(8) NOT NULL,
    fdatatype BIGINT,
    fversion BIGINT,
    fchangetype BIGINT,
    fcurrency BIGINT
);

-- fid is the bill's fid; fcustomdimN holds the Nth user-defined dimension of the business model.
CREATE TABLE IF NOT EXISTS t_eb_adjdetail (
    fid BIGINT NOT NULL,
    fentity BIGINT,
    faccount BIGINT,
    fmetric BIGINT,
    fbudgetperiod BIGINT,
    finternalcompany BIGINT,
    fcustomdim1 BIGINT,
    fcustomdim2 BIGINT,
    fcustomdim3 BIGINT,
    fcustomdim4 BIGINT,
    fcustomdim5 BIGINT,
    fcustomdim6 BIGINT,
    fadjustdata DECIMAL(23, 2)
);
