/*
 * Builds Calcite root SchemaPlus objects, with caching enabled, whose sub-schemas are JdbcSchema
 * instances reading through a single DataSource. The overloads converge on
 * createRootSchema(DataSource, catalog, schemas). A JDBCDatabaseConnection is turned into a
 * DataSource by DataSourceBridge, and driver, URL and credentials go through
 * JdbcSchema.dataSource. Naming trees are measured for depth and routed either to one root per
 * catalog or to a flat schema list. The deprecated model variant instead opens a Calcite JDBC
 * connection on an inline model.
 */
package com.fr.nx.opt.impl.calcite.schema;

import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.log.FineLoggerFactory;
import com.fr.nx.opt.bridge.DataSourceBridge;
import com.fr.nx.opt.util.Naming;
import com.fr.stable.StringUtils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.calcite.adapter.jdbc.JdbcSchema;
import org.apache.calcite.jdbc.CalciteConnection;
import org.apache.calcite.schema.SchemaPlus;
import org.apache.calcite.tools.Frameworks;
import org.jetbrains.annotations.NotNull;

/**
 * 根据jdbc链接生成 RootSchema 的工具类
 */
public class RootSchemaHelper {

  /**
   * 根据内联的模型生成 RootSchema
   *
   * @param model 内联的JSON模型
   */
  @Deprecated
  public static SchemaPlus createRootSchemaFromModel(String model) throws Exception {
    Properties info = new Properties();
    // Passed to the Calcite driver as the lex connection property.
    info.setProperty("lex", "JAVA");
    Connection connection =
      DriverManager.getConnection("jdbc:calcite:model=inline:" + model, info);
    CalciteConnection calciteConnection = connection.unwrap(CalciteConnection.class);
    SchemaPlus rootSchema = calciteConnection.getRootSchema();
    rootSchema.setCacheEnabled(true);
    // The connection is closed before returning, yet the root schema obtained from it is still
    // handed to the caller.
    connection.close();
    return rootSchema;
  }

  public static SchemaPlus createRootSchema(@NotNull JDBCDatabaseConnection connection, @NotNull Naming... names)
    throws Exception {
    DataSource dataSource = DataSourceBridge.getInstance().getDataSourceFromDatabaseConnection(connection);
    return createRootSchema(dataSource, names);
  }

  /**
   * 给某一特定的catalog绑定schema
   */
  public static SchemaPlus createRootSchema(@NotNull JDBCDatabaseConnection connection, String catalog, @NotNull String... schemas) throws Exception {
    DataSource dataSource = DataSourceBridge.getInstance().getDataSourceFromDatabaseConnection(connection);
    return createRootSchema(dataSource, catalog, schemas);
  }

  /**
   * @param catalog 基模, SQL中的类似于: {@code select * from <catalog>.<schemas>.<table>}
   *                就是上面SQL的catalog
   */
  public static SchemaPlus createRootSchema(@NotNull DataSource dataSource, String catalog, @NotNull String... schemas) throws Exception {
    SchemaPlus schemaPlus = Frameworks.createRootSchema(true);
    schemaPlus.setCacheEnabled(true);
    FineLoggerFactory.getLogger().debug("[SQL-TUNING]Calcite will construct RootSchema with catalog: {}(schemas: {}).", catalog, String.join(", ", Arrays.asList(schemas)));
    // Each name becomes both the sub-schema key under the root and the JDBC schema to read; all
    // share one DataSource and catalog, which may be null. An empty schemas array yields a root
    // with no sub-schemas.
    for (String schema : schemas) {
      //通过最后一个参数指定Schema，类似"my_database.my_table"，则my_database为Schema
      schemaPlus.add(schema, JdbcSchema.create(schemaPlus, schema, dataSource, catalog, schema));
    }
    return schemaPlus;
  }

  /**
   * @param namings 按 catalog/schema/table 层级组织的命名;
   *                最大层级为3时每个根节点作为catalog, 最大层级为2时只按schema注册, 其他层级不合法
   */
  public static SchemaPlus createRootSchema(@NotNull DataSource dataSource, @NotNull Naming... namings) throws Exception {
    SchemaPlus schemaPlus = Frameworks.createRootSchema(true);
    schemaPlus.setCacheEnabled(true);
    // Depth is taken from the first named node in each tree, and the maximum across trees wins.
    // Trees with no name anywhere are ignored, and no namings at all gives 0, which is rejected
    // below.
    int maxHierarchyLevel = Arrays.stream(namings)
      .map(RootSchemaHelper::namedRoot)
      .filter(Objects::nonNull)
      .map(Naming::depth)
      .max(Integer::compareTo)
      .orElse(0);
    // Depth 3: each root naming is a catalog whose children name its schemas. sales with children
    // east and west gives root → sales → {east, west}, each nested root built by the catalog
    // overload.
    if (maxHierarchyLevel == 3) {
      // means in same dataSource
      for (Naming naming : namings) {
        SchemaPlus schema = createRootSchema(dataSource, naming.name(), naming.children().stream().map(Naming::name).toArray(String[]::new));
        schemaPlus.add(naming.name(), schema);
      }
    } else if (maxHierarchyLevel == 2) {
      // Depth 2: root names are ignored and every root's children are flattened into schema names
      // with a null catalog. The root created above is discarded for this new one.
      schemaPlus = createRootSchema(dataSource, null, Arrays.stream(namings).map(Naming::children).flatMap(Collection::stream).map(Naming::name).toArray(String[]::new));
    } else {
      // Depth 1 or more than 3 ends here, including a bare table even though the message lists
      // that form.
      throw new IllegalArgumentException("[SQL-TUNING]Illegal Catalog Naming Object: " + Arrays.toString(namings) + ". Should be like '<catalog>/<schema>/<table>' or '<schema>/<table>' or just a '<table>'");
    }
    return schemaPlus;
  }


  /**
   * Returns the naming itself when named. Otherwise it returns the first child that has a name
   * somewhere below it, and that child can itself be unnamed, so depth is measured from that
   * child.
   */
  private static Naming namedRoot(@NotNull Naming naming) {
    if (StringUtils.isNotEmpty(naming.name())) {
      return naming;
    }
    for (Naming child : naming.children()) {
      if (namedRoot(child) != null) {
        return child;
      }
    }
    return null;
  }

  public static SchemaPlus createRootSchema(
    String jdbcDriver, String jdbcUrl, String username, String password,
    String catalog, @NotNull String... schemas) throws Exception {
    // Calcite builds the DataSource from these four values, then the call proceeds as the
    // DataSource overload.
    DataSource dataSource = JdbcSchema.dataSource(jdbcUrl, jdbcDriver, username, password);
    return createRootSchema(dataSource, catalog, schemas);
  }

}
