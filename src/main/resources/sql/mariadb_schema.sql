-- MariaDB tables and sequences of the service trace (cfg_trace) and the cache refresh log (cfg_cache_refresh_log).
-- The code writes Oracle SQL (CFG_TRACE$SEQ.nextval, sysdate): connect with sql_mode=ORACLE.
-- Sequence names are upper case as the code spells them (MariaDB table names are case-sensitive on Linux).
drop table if exists cfg_trace;
drop sequence if exists CFG_TRACE$SEQ;
create table cfg_trace (
  trace_id bigint not null primary key,
  trace_content varchar(4000),
  create_date datetime,
  remark varchar(4000)
);
create sequence CFG_TRACE$SEQ;
drop table if exists cfg_cache_refresh_log;
drop sequence if exists CFG_CACHE_REFRESH_LOG$SEQ;
create table cfg_cache_refresh_log (
  id bigint not null primary key,
  cache_id varchar(255),
  prefix varchar(255),
  start_time datetime,
  success char(1),
  old_count bigint,
  new_count bigint,
  cost bigint,
  state varchar(10),
  remarks varchar(4000)
);
create sequence CFG_CACHE_REFRESH_LOG$SEQ;
