-- PostgreSQL tables of the sample BOs (bo/com.ai.appframe2.sample.bo.*.bo.xml) with sample rows.
-- psql -h 127.0.0.1 -U postgres -d test -f src/main/resources/sql/postgresql_schema.sql
drop table if exists sample_staff_ext;
drop table if exists sample_staff;
drop table if exists sample_org;
drop sequence if exists sample_staff$seq;
create table sample_org (org_id bigint primary key, org_name varchar(64) not null);
create table sample_staff (staff_id bigint primary key, staff_name varchar(64) not null, org_id bigint,
  state char(1) not null, create_date timestamp not null);
create table sample_staff_ext (staff_id bigint primary key, phone varchar(32));
create sequence sample_staff$seq start with 100;
insert into sample_org values (1, 'Head office'), (2, 'Branch');
insert into sample_staff values (1, 'Alice', 1, 'U', '2024-01-01 09:00:00'), (2, 'Bob', 2, 'U', '2024-01-02 09:00:00'),
  (3, 'Carol', 1, 'E', '2024-01-03 09:00:00'), (4, 'Dave', 2, 'U', '2024-01-04 09:00:00'), (5, 'Erin', 2, 'U', '2024-01-05 09:00:00');
insert into sample_staff_ext values (1, '555-0101'), (2, '555-0102'), (4, '555-0104');
